/*
 * Click handler that ignores the clicked view and calls onActionClick on the given
 * ProxyListAdapter.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

import adapter.ProxyListAdapter;

public final class ForwardClickListener implements View.OnClickListener {
    public final ProxyListAdapter target;

    public ForwardClickListener(ProxyListAdapter target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        this.target.onActionClick();
    }
}
