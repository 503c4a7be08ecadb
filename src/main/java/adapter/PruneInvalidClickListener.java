/*
 * Runs when the prune button of a group dialog is tapped, and closes that dialog only once the
 * profile list has reloaded.
 */
package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.ServerGroupModel;

/**
 * Deletes the profiles of one group whose last ping failed, keeps the group, then reloads the
 * profiles.
 */
public final class PruneInvalidClickListener implements android.view.View.OnClickListener {

   public final AlertDialog dialog;

   public final ServerGroupModel group;

   public final ProfileAdapter owner;

   public PruneInvalidClickListener(ProfileAdapter owner, ServerGroupModel group,
      AlertDialog dialog) {
      this.group = group;
      this.dialog = dialog;
      this.owner = owner;
   }

   @Override
   public void onClick(View button) {
      // Detaching the listener first means a second tap cannot run the prune again while the
      // reload is pending.
      button.setOnClickListener(null);

      ServerGroupAdapter groupAdapter = owner.groupAdapter;
      long groupId = group.id;
      DbManager db = groupAdapter.db;

      db.v2RayDao()
         .pruneInvalid(groupId);

      owner.reloadProfiles(new Runnable() {

         @Override
         public void run() {
            // Dismissal waits for the reload, so the dialog stays up until the list shows the
            // result.
            dialog.dismiss();
         }
      });
   }
}
