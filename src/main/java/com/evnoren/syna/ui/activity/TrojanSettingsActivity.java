/*
 * Trojan editor: the password is filled when loadStream() finds a stored profile; buildProfile
 * calls buildModel only once requireText accepts the password, then sets protocol "trojan" and the
 * password, returning null if either step fails.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Trojan profile: the stream settings of the base plus the password.
 */
public class TrojanSettingsActivity extends V2RayConfigEditActivity {

    public TextInputEditText passwordField;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_trojan, R.string.trojan_xray);
        passwordField = findViewById(R.id.editor_password);
        if (loadStream()) {
            passwordField.setText(model.getPassword());
        }
    }

    @Override
    public V2RayModel buildProfile() {
        V2RayModel built = requireText(passwordField) ? buildModel() : null;
        if (built != null) {
            built.setProtocol("trojan");
            built.setPassword(passwordField.getText().toString());
        }
        return built;
    }
}
