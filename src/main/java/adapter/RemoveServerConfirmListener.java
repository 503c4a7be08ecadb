/*
 * Deletes a profile from the database when the removal dialog is confirmed, then reloads the
 * profiles. After the reload, if the removed profile was the selected one, the selection becomes
 * the result of getFirstByGroup for the selected group's id. If no group is selected, the
 * selection becomes null.
 */
package adapter;

import android.content.DialogInterface;

import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.V2RayModel;

public final class RemoveServerConfirmListener implements DialogInterface.OnClickListener
{
    public final ProfileAdapter.ProfileViewHolder holder;

    public RemoveServerConfirmListener(ProfileAdapter.ProfileViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int action)
    {
        var profileAdapter = holder.outer();
        V2RayModel model = holder.model;
        var groupAdapter = profileAdapter.groupAdapter;
        var db = groupAdapter.db;

        db.v2RayDao().delete(model);

        profileAdapter.reloadProfiles(() -> {
            // Selection is compared by id rather than by reference.
            var isSelected = holder.outer().selected != null && holder.outer().selected.id == holder.model.id;

            if (isSelected)
            {
                var groups = profileAdapter.groupAdapter;
                ServerGroupModel serverGroupModel = groups.getSelectedGroup();
                profileAdapter.setSelectedModel(serverGroupModel == null ? null : groups.db.v2RayDao().getFirstByGroup(serverGroupModel.id), false);
            }
        });
    }
}
