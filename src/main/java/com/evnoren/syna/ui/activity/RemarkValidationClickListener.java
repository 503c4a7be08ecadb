/*
 * Click handler that, for a ProxyAdapter, gives each unnamed proxy in listModel a numbered default
 * remark, then checks the activity's proxy box and dismisses the dialog only if some proxy is
 * locked.
 */
package com.evnoren.syna.ui.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;

import java.util.ArrayList;

import adapter.ProxyAdapter;

public final class RemarkValidationClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter<?> adapter;
    public final ProxyAdapter listModel;
    public final AlertDialog dialog;
    public final SaveActivity activity;

    public RemarkValidationClickListener(SaveActivity saveActivity, RecyclerView.Adapter<?> adapter, ProxyAdapter listAdapter, AlertDialog dialog) {
        this.adapter = adapter;
        this.listModel = listAdapter;
        this.dialog = dialog;
        this.activity = saveActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean z = false;
        // With any other adapter z stays false, so the toast shows and the dialog stays open.
        if (this.adapter instanceof ProxyAdapter) {
            ArrayList<?> proxies = listModel.getItems();
            int i = 0;
            // i counts only renamed items: for remarks named, empty and null, the second becomes
            // the remark string plus " 1" and the third the remark string plus " 2".
            for (Object item : proxies) {
                ProxyModel proxyModel = (ProxyModel) item;
                // give unnamed profiles a numbered default remark
                if (proxyModel.getRemarks() == null || proxyModel.getRemarks().equals("")) {
                    proxyModel.setRemarks(this.activity.getString(R.string.remark) + " " + (i + 1));
                    i++;
                }
                if (proxyModel.isLocked()) {
                    z = true;
                }
            }
        }
        // Remarks set above stay even when no locked proxy is found.
        if (!z) {
            util.ToastHelper.show(view.getContext(), this.activity.getString(R.string.insufficient_profile_lock));
            return;
        }
        this.activity.proxyCheckBox.setChecked(true);
        this.dialog.dismiss();
    }
}
