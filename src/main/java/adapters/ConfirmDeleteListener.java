package adapters;

import android.content.DialogInterface;

/**
 * The "yes" button of ProxyProfileActivity's and SSHProfileActivity's delete prompts: removes the
 * selected profiles.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final ProfileListAdapter<?> adapter;

    public ConfirmDeleteListener(ProfileListAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.deleteSelected();
    }
}
