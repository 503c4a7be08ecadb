package dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Clears the dialog's button listeners and its own registration when dismissed, so the closed
 * dialog keeps no reference to them.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final AlertDialog dialog;

    public DismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
        this.dialog.setOnDismissListener(null);
    }
}
