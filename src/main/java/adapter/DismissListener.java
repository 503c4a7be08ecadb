/*
 * On dismissal, clears the click listener of the given button and the dialog's positive and
 * negative buttons and its own dismiss listener, so the dialog stops holding the listeners set up
 * for it.
 */
package adapter;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.NonNull;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Button button;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissListener(@NonNull Button button, @NonNull androidx.appcompat.app.AlertDialog dialog) {
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        button.setOnClickListener(null);
        // Passing null text and a null listener empties the button slot and drops the earlier
        // lambda.
        this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
        this.dialog.setOnDismissListener(null);
    }

}
