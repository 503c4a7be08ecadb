/*
 * Sets the fragment's floating button to its changing state, clears its loading indicator, then
 * re-enables the profile list and redraws every row so the list responds again.
 */
package app.servers;

import adapter.ProfileAdapter;

import com.evnoren.syna.widget.CustomFAB;

public final class ResetFabRunnable implements Runnable {
    public final ServersFragment fragment;

    public ResetFabRunnable(ServersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomFAB fab = fragment.fab;

        fab.setState(CustomFAB.STATE_CHANGING);

        fab.refresh();
        fab.setLoading(false);

        ProfileAdapter profileAdapter = fragment.profileAdapter;
        profileAdapter.enabled = true;
        profileAdapter.notifyDataSetChanged();
    }
}
