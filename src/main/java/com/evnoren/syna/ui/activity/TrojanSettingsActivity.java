package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Trojan profile: the stream settings of the base plus the password.
 */
public class TrojanSettingsActivity extends V2RayConfigEditActivity {

    public TextInputEditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_trojan);
        setupToolbar(R.string.editor_trojan);
        passwordField = findViewById(R.id.editor_password);
        bindViews();
        if (action.equals("edit")) {
            loadModel();
            if (isFinishing()) {
                return;
            }
            passwordField.setText(model.getPassword());
        } else {
            setDefaultValues();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            if (passwordField.getText().toString().isEmpty()) {
                passwordField.setError(getString(R.string.field_required));
                passwordField.requestFocus();
                return true;
            }
            V2RayModel built = buildModel();
            if (built == null) {
                return true;
            }
            built.setProtocol("trojan");
            built.setPassword(passwordField.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
