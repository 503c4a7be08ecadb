package adapters;

import android.app.Activity;

import com.evnoren.syna.model.SshModel;

/**
 * The SSH profiles of SSHProfileActivity, stored under "ssh_profiles"; the profile in use is saved
 * under "number".
 */
public final class SshAdapter extends ProfileListAdapter<SshModel> {
    public static int lastPosition = -1;

    public SshAdapter(Activity activity) {
        super(activity, SshModel[].class, SshModel::new, "ssh_profiles", "number", "SSH");
    }

    @Override
    protected int getLastPosition() {
        return lastPosition;
    }

    @Override
    protected void setLastPosition(int position) {
        lastPosition = position;
    }
}
