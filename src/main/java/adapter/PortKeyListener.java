/*
 * Caps the port field at 65535 on each key event by rewriting its text. Returning false leaves the
 * event to the field, so typing goes on as normal.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public record PortKeyListener(TextInputEditText portInput) implements View.OnKeyListener {
    @Override
    @SuppressLint("SetTextI18n")
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            // For example "70000" becomes "65535". Empty text is skipped, and text that fails to
            // parse leaves the field as it is.
            if (!portInput.getText().toString().equals("") && Long.parseLong(portInput.getText().toString()) > 65535) {
                portInput.setText("65535");
            }
        } catch (Exception e) {
        }
        return false;
    }
}
