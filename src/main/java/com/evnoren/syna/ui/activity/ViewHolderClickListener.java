/*
 * Asks before deleting a list row: a yes/no dialog whose positive button hands the row's holder to
 * RemoveServerConfirmListener and whose negative button cancels.
 */
package com.evnoren.syna.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;

import adapter.ProfileAdapter;
import adapter.RemoveServerConfirmListener;
import dialog.CancelListener;
import dialog.DismissListener;

/**
 * The delete button of a list row (kind 1): asks for confirmation, then removes the row's profile.
 */
public final class ViewHolderClickListener implements View.OnClickListener {
    public final ProfileAdapter.ListViewHolder holder;
    public final int kind;

    public ViewHolderClickListener(ProfileAdapter.ListViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.remove_profile_title));
        dialog.setMessage(context.getString(R.string.remove_profile_prompt));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), new CancelListener());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), new RemoveServerConfirmListener(holder));
        // On dismissal DismissListener clears both button listeners and itself, so the closed
        // dialog no longer reaches the holder.
        dialog.setOnDismissListener(new DismissListener(dialog));
        dialog.show();
    }
}
