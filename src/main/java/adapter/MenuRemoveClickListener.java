/*
 * Handles a profile menu's remove item by asking for confirmation in an AlertDialog built from the
 * clicked view's context. Yes hands the holder to RemoveServerConfirmListener, no goes to
 * CancelListener, and a DismissListener is attached before the dialog is shown.
 */
package adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import com.evnoren.syna.R;

import dialog.CancelListener;
import dialog.DismissListener;

public record MenuRemoveClickListener(ProfileAdapter.GridViewHolder parent,
                               View view) implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem unused) {
        Context context = this.view.getContext();
        RemoveServerConfirmListener listener = new RemoveServerConfirmListener(this.parent);
        // The dialog is created directly instead of through builder setters, so the title,
        // message, buttons and dismiss listener are all set on the dialog before show().
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.remove_profile_title));
        alertDialog.setMessage(context.getString(R.string.remove_profile_prompt));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, alertDialog.getContext().getString(R.string.no), new CancelListener());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, alertDialog.getContext().getString(R.string.yes), listener);
        alertDialog.setOnDismissListener(new DismissListener(alertDialog));
        alertDialog.show();
        // Returning true marks the menu click as consumed.
        return true;
    }
}
