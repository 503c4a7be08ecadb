/*
 * Dialog button handler that unchecks the activity's proxy check box when the given adapter is a
 * ProxyAdapter; with any other adapter, and whichever button was pressed, it does nothing.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ProxyAdapter;

public final class ClearSelectionClickListener implements DialogInterface.OnClickListener {
    public final RecyclerView.Adapter<?> adapter;
    public final SaveActivity activity;

    public ClearSelectionClickListener(SaveActivity saveActivity, RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        this.activity = saveActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (adapter instanceof ProxyAdapter) {
            this.activity.proxyCheckBox.setChecked(false);
        }
    }
}
