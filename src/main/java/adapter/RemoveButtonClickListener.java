/*
 * Each click builds a new AlertDialog from the tapped view's context. It sets a localized title,
 * prompt and two buttons on the dialog object, and then shows it.
 */
package adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.R;

import dialog.CancelListener;
import dialog.DismissListener;

/**
 * Remove button of a list row: asks first, then RemoveProfileConfirmListener removes the proxy.
 */
public final class RemoveButtonClickListener implements View.OnClickListener {
    public final ProxyListAdapter.ProxyButtonViewHolder holder;

    public RemoveButtonClickListener(ProxyListAdapter.ProxyButtonViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(context.getString(R.string.remove_profile_title));
        alert.setMessage(context.getString(R.string.remove_profile_prompt));
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no), new CancelListener());
        // The holder is handed over now, and its listener runs only if the user picks yes.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes), new RemoveProfileConfirmListener(holder));
        alert.setOnDismissListener(new DismissListener(alert));
        // If the user taps no, or dismisses the dialog in any other way, only CancelListener or
        // DismissListener runs, so RemoveProfileConfirmListener is not called and nothing is
        // removed.
        alert.show();
    }
}
