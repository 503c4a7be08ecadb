/*
 * On dismiss, calls the activity's onClickMulti with a null view, then detaches the RecyclerView's
 * adapter and strips the dialog of its references.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

public final class DialogDismissCleanupListener implements DialogInterface.OnDismissListener {
    public final RecyclerView recyclerView;
    public final AlertDialog dialog;
    public final SaveActivity activity;

    public DialogDismissCleanupListener(AlertDialog dialog, RecyclerView recyclerView, SaveActivity saveActivity) {
        this.recyclerView = recyclerView;
        this.dialog = dialog;
        this.activity = saveActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.onClickMulti(null);
        recyclerView.setAdapter(null);
        // -1, -3 and -2 are the positive, neutral and negative buttons; each loses its label and
        // listener, and the show and dismiss listeners and content view are cleared next.
        dialog.setButton(-1, null, (DialogInterface.OnClickListener) null);
        dialog.setButton(-3, null, (DialogInterface.OnClickListener) null);
        dialog.setButton(-2, null, (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(null);
        dialog.setOnDismissListener(null);
        dialog.setView(null);
    }
}
