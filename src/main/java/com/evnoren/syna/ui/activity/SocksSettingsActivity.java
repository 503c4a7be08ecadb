/*
 * Edits a Socks profile. It fills the user and password from a loaded server and writes them back
 * in buildProfile, where the user field also chooses the authentication mode.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Socks profile: optional user and password.
 */
public class SocksSettingsActivity extends GroupActivity {

    public TextInputEditText userField, passwordField;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_socks, R.string.socks_xray);
        userField = findViewById(R.id.editor_user);
        passwordField = findViewById(R.id.editor_password);
        if (loadServer()) {
            // For a new profile both fields stay empty, which buildProfile saves as "noauth".
            userField.setText(model.getUserId());
            passwordField.setText(model.getPassword());
        }
    }

    @Override
    public V2RayModel buildProfile() {
        V2RayModel built = buildServer();
        if (built != null) {
            built.setProtocol("socks");
            built.setUserId(userField.getText().toString());
            built.setPassword(passwordField.getText().toString());
            // no user means no authentication, as the share link has it
            built.setSocksAuth(userField.getText().toString().isEmpty() ? "noauth" : "password");
        }
        return built;
    }
}
