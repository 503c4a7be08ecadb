package adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Drops listeners when a dialog closes, so they stop holding the adapter and the fields. With a
 * URL field: the focus listener set on show, so the field stops holding the hint view. With a
 * port field and its dialog: the port key listener, both button click listeners and the show and
 * dismiss listeners.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final TextInputEditText urlInput;
    public final TextInputEditText portInput;
    public final AlertDialog dialog;

    public DialogDismissListener(TextInputEditText urlInput) {
        this.urlInput = urlInput;
        this.portInput = null;
        this.dialog = null;
    }

    public DialogDismissListener(TextInputEditText portInput, AlertDialog dialog) {
        this.urlInput = null;
        this.portInput = portInput;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog2) {
        if (urlInput != null) {
            urlInput.setOnFocusChangeListener(null);
        }
        if (portInput == null) {
            return;
        }
        this.portInput.setOnKeyListener(null);
        View pos = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pos != null) {
            pos.setOnClickListener(null);
        }
        View neg = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (neg != null) {
            neg.setOnClickListener(null);
        }
        this.dialog.setOnShowListener(null);
        this.dialog.setOnDismissListener(null);
    }
}
