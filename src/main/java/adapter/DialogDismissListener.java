package adapter;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Removes the focus listener set on show, so the URL field stops holding the hint view after the
 * dialog closes.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final TextInputEditText urlInput;
    public DialogDismissListener(TextInputEditText urlInput) {
        this.urlInput = urlInput;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        urlInput.setOnFocusChangeListener(null);
    }
}
