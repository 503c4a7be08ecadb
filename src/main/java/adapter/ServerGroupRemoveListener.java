/*
 * Deletes one server group when its dialog's remove button is tapped. It then refreshes the group
 * list, selects the group that getLast returns and closes the dialog.
 */
package adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.model.ServerGroupModel;

public final class ServerGroupRemoveListener implements android.view.View.OnClickListener {

   public final AlertDialog dialog;

   public final ServerGroupModel group;

   public final ServerGroupAdapter owner;

   public ServerGroupRemoveListener(ServerGroupAdapter owner, ServerGroupModel group,
      AlertDialog dialog) {
      this.group = group;
      this.dialog = dialog;
      this.owner = owner;
   }

   @Override
   public void onClick(View button) {
      // Cleared first so that repeated taps cannot delete twice.
      button.setOnClickListener(null);

      DbManager db = owner.db;

      db.serverGroupDao()
         .delete(group);

      owner.refreshThen(new Runnable() {

         @Override
         public void run() {
            // Done inside the callback, so the new selection and the dismissal follow the finished
            // refresh.
            owner.selectGroup(owner.db.serverGroupDao()
               .getLast());
            dialog.dismiss();
         }
      });
   }
}
