/*
 * Clamps the typed port number to 65535 on each key event. Empty text is left alone, parse
 * failures are swallowed, and returning false lets the event proceed to normal handling.
 */
package ads;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class PortLimitKeyListener implements View.OnKeyListener {

    public final TextInputEditText portField;


    public PortLimitKeyListener(TextInputEditText portField) {
        this.portField = portField;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            if (!portField.getText().toString().equals("")) {
                // For example, 70000 is replaced by 65535.
                if (Long.parseLong(portField.getText().toString()) > 65535) {
                    portField.setText("65535");
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }
}
