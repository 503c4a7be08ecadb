/*
 * One-shot layout listener that sets the servers list's bottom padding to the observed view's
 * height on its next layout. It then removes itself, so later layout changes don't update the
 * padding.
 */
package app.servers;

import android.view.View;

public final class PaddingListener implements View.OnLayoutChangeListener {
    public final ServersFragment fragment;

    public PaddingListener(ServersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fragment.recyclerView.setPadding(fragment.recyclerView.getPaddingLeft(), fragment.recyclerView.getPaddingTop(), fragment.recyclerView.getPaddingRight(), v.getHeight());
        v.removeOnLayoutChangeListener(this);
    }
}
