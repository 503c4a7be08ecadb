/*
 * Validates the SSH profile dialog on save and, when all required fields are filled, turns them
 * into an SshModel handed back through a shared one-element array. Host, port, user and password
 * are checked in that order, and only the first empty one gets an error and focus, so the user
 * fixes fields one at a time. The key field may be empty.
 */
package ads;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.SshModel;

public final class SshSaveClickListener implements View.OnClickListener {
    public final TextInputEditText hostField;
    public final Context context;
    public final TextInputEditText portField;
    public final TextInputEditText userField;
    public final TextInputEditText passwordField;
    public final TextInputEditText keyField;
    public final SshModel[] result;
    public final AlertDialog dialog;

    public SshSaveClickListener(TextInputEditText hostField, Context context, TextInputEditText portField, TextInputEditText userField,
                                TextInputEditText passwordField, TextInputEditText keyField, SshModel[] result, AlertDialog dialog) {
        this.hostField = hostField;
        this.context = context;
        this.portField = portField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.keyField = keyField;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // An empty field stops the handler here: nothing is saved and the dialog stays open.
        if (hostField.getText().toString().length() <= 0) {
            hostField.setError(context.getString(R.string.field_required));
            hostField.requestFocus();
        } else if (portField.getText().toString().length() <= 0) {
            portField.setError(context.getString(R.string.field_required));
            portField.requestFocus();
        } else if (userField.getText().toString().length() <= 0) {
            userField.setError(context.getString(R.string.field_required));
            userField.requestFocus();
        } else if (passwordField.getText().toString().length() <= 0) {
            passwordField.setError(context.getString(R.string.field_required));
            passwordField.requestFocus();
        } else {
            SshModel sshModel = new SshModel();
            sshModel.setHost(hostField.getText().toString());
            // The port is stored as its raw text; no numeric conversion happens here.
            sshModel.setPort(portField.getText().toString());
            sshModel.setUsername(userField.getText().toString());
            sshModel.setPassword(passwordField.getText().toString());
            sshModel.setKey(keyField.getText().toString());
            // The result is stored before dismiss because dismissing fires the listener that wakes
            // the waiting thread, which reads this slot right away.
            result[0] = sshModel;
            dialog.dismiss();
        }
    }
}
