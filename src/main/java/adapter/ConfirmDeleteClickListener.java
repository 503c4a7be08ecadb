/*
 * Handles the confirm button of a delete dialog. It removes every selected profile from the
 * database, empties the selection and reloads the list. Once the reload ends, it picks a new
 * selected profile if the old one was among those deleted.
 */
package adapter;

import android.content.DialogInterface;

import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

import java.util.ArrayList;

public final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

   public final ProfileAdapter owner;
   /**
    * Kept as a field rather than a local so the reload callback can read it; reset to false at
    * each click.
    */
   public boolean removed;

   public ConfirmDeleteClickListener(ProfileAdapter owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.removed = false;

      V2RayModel selected = owner.selected;
      ArrayList selectedItems = owner.selectedItems;

      if (selected != null) {
         // Must be worked out before the clear below, which empties this same list.
         removed = selectedItems.contains(selected);
      }

      owner.groupAdapter.db.v2RayDao()
         .deleteAll(selectedItems);
      selectedItems.clear();
      owner.reloadProfiles(new Runnable() {

         @Override
         public void run() {
            // need to refresh selected item if current selected item is removed
            if (removed) {
               ServerGroupAdapter groupAdapter = owner.groupAdapter;

               ServerGroupModel currentGroup = groupAdapter.getSelectedGroup();
               V2RayModel newSelected = currentGroup == null
                  ? null : groupAdapter.db.v2RayDao()
                  .getFirstByGroup(currentGroup.id);

               owner.setSelectedModel(newSelected, false);
            }
         }
      });
      owner.notifyDataSetChanged();
      owner.onSelectionChanged();
   }
}
