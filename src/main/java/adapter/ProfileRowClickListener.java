/*
 * Dispatches a row tap by mode. In mode 0, a tap toggles the row's profile in the multi-selection,
 * or makes it the active profile when nothing is selected. Other modes do nothing.
 */
package adapter;

import com.evnoren.syna.model.V2RayModel;

import java.util.ArrayList;

/**
 * Click handler of a profile row (mode 0).
 */
public final class ProfileRowClickListener implements android.view.View.OnClickListener {

   public final int mode;

   /**
    * Cast to a profile holder in mode 0, so it must be one there.
    */
   public final Object target;

   public ProfileRowClickListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onClick(android.view.View view) {

      switch (mode) {
         case 0:
            ProfileAdapter.ProfileViewHolder viewHolder = (ProfileAdapter.ProfileViewHolder) target;
            ProfileAdapter owner = viewHolder.outer();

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

               // Checked again after the toggle: if the selection just became empty, every row is
               // rebound rather than only this one.
               if (items.size() > 0) {
                  owner.notifyItemChanged(viewHolder.getBindingAdapterPosition());
               } else {
                  owner.notifyDataSetChanged();
               }

               owner.onSelectionChanged();
            } else {
               // Example: with an empty selection, a tap sets this profile as the selected one
               // instead of starting a selection.
               owner.setSelectedModel(viewHolder.model, false);
            }

            break;

         default:
            break;
      }
   }
}
