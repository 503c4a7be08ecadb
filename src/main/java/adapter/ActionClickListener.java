package adapter;

import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.evnoren.syna.model.V2RayModel;

import java.util.ArrayList;

import widget.PasswordToggleHolder;

/**
 * Shared click handler. Mode 0 handles a profile row tap, and any other mode toggles password
 * visibility.
 */
public final class ActionClickListener implements android.view.View.OnClickListener {

   public final int mode;

   public final Object target;

   public ActionClickListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onClick(android.view.View view) {

      int mode = this.mode;

      switch (mode) {
         case 0:
            ProfileAdapter.ProfileViewHolder viewHolder = (ProfileAdapter.ProfileViewHolder) target;
            ProfileAdapter owner = viewHolder.adapter;

            ArrayList items = owner.selectedItems;

            // while items are selected toggle this one, else select it
            if (items.size() > 0) {
               ArrayList selectedItems = owner.selectedItems;
               V2RayModel model = viewHolder.model;

               if (!selectedItems.contains(model)) {
                  selectedItems.add(model);
               } else {
                  selectedItems.remove(model);
               }

               // Checked again after the toggle, because removing the last selected item empties
               // the list and takes the else branch.
               if (items.size() > 0) {
                  owner.k(viewHolder.b());
               } else {
                  owner.j();
               }

               owner.updateSelectionUi();
            } else {
               // With nothing selected, a tap makes this row the current profile without starting
               // a selection.
               owner.setSelectedModel(viewHolder.model, false);
            }

            break;

         default:
            PasswordToggleHolder toggle = (PasswordToggleHolder) target;
            TextView inputView = toggle.input;

            if (inputView != null) {
               // Saved before the transformation swap and restored after it, so the cursor keeps
               // its place.
               int cursorPosition = inputView.getSelectionEnd();

               PasswordToggleHolder toggleHolder = toggle;

               // A password mask switches to plain text. Any other state, including none, becomes
               // masked.
               if (toggleHolder.input != null
                  && (toggleHolder.input.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                  toggleHolder.input.setTransformationMethod(null);
               } else {
                  toggleHolder.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
               }

               if (cursorPosition >= 0) {
                  toggleHolder.input.setSelection(cursorPosition);
               }

               toggleHolder.refreshState();
            }

            break;
      }
   }
}
