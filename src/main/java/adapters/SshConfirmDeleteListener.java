package adapters;

import android.content.DialogInterface;

/**
 * The "yes" button of SSHProfileActivity's delete prompt: removes the selected profiles.
 */
public final class SshConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final SshAdapter adapter;

    public SshConfirmDeleteListener(SshAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.deleteSelected();
    }
}
