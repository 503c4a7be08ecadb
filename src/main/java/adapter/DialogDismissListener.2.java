package adapter;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

/**
 * On dismissal, drops the port key listener, both button click listeners and the show and dismiss
 * listeners, so they stop holding the adapter and the fields.
 */
public record DialogDismissListener(TextInputEditText etPort,
                             androidx.appcompat.app.d_2 dialog) implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog2) {
        this.etPort.setOnKeyListener(null);
        View pos = this.dialog.e(-1);
        if (pos != null) {
            pos.setOnClickListener(null);
        }
        View neg = this.dialog.e(-2);
        if (neg != null) {
            neg.setOnClickListener(null);
        }
        this.dialog.g(-1);
        this.dialog.g(-3);
        this.dialog.g(-2);
        this.dialog.setOnShowListener(null);
        this.dialog.setOnDismissListener(null);
    }
}
