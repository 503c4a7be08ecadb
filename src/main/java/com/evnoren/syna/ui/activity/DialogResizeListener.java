/*
 * When the dialog appears, caps its window height at half the display height if the list inside is
 * at least that tall.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

public final class DialogResizeListener implements DialogInterface.OnShowListener {
    public final RecyclerView recyclerView;
    public final AlertDialog dialog;
    public final SaveActivity activity;

    public DialogResizeListener(AlertDialog dialog, RecyclerView recyclerView, SaveActivity saveActivity) {
        this.recyclerView = recyclerView;
        this.dialog = dialog;
        this.activity = saveActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null) {
            // The list's height at show time; a null window skips the resize entirely.
            int height = recyclerView.getHeight();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // limit the dialog to half of the screen height
            int maxHeight = displayMetrics.heightPixels / 2;
            // Example: heightPixels 1920 gives maxHeight 960; a list 1200 tall sets the window to
            // wrap-content width and 960 height, while one 800 tall leaves the layout unchanged.
            if (height >= maxHeight) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight);
            }
        }
    }
}
