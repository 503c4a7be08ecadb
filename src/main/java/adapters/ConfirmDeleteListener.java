package adapters;

import android.content.DialogInterface;

/**
 * The "yes" button of ProxyProfileActivity's delete prompt: removes the selected profiles.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final ProxyAdapter adapter;

    public ConfirmDeleteListener(ProxyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.deleteSelected();
    }
}
