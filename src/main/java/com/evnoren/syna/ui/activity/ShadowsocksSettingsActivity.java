/*
 * Edits a Shadowsocks profile. onCreateEditor fills the password and method from a loaded server,
 * or leaves the method spinner unset for a new one, and buildProfile copies both back onto the
 * server returned by buildServer.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

/**
 * Shadowsocks profile: method and password.
 */
public class ShadowsocksSettingsActivity extends GroupActivity {

    public TextInputEditText passwordField;
    public CustomSpinner methodSpinner;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_shadowsocks, R.string.shadowsocks);
        passwordField = findViewById(R.id.editor_password);
        methodSpinner = findViewById(R.id.editor_method);
        if (loadServer()) {
            passwordField.setText(model.getPassword());
            setupSpinner(methodSpinner, R.array.editor_ss_methods, model.getEncryptMethod());
        } else {
            setupSpinner(methodSpinner, R.array.editor_ss_methods, null);
        }
    }

    @Override
    public V2RayModel buildProfile() {
        // A null from buildServer is returned unchanged, so the caller gets null and no field is
        // set.
        V2RayModel built = buildServer(passwordField);
        if (built != null) {
            built.setProtocol("shadowsocks");
            built.setPassword(passwordField.getText().toString());
            built.setEncryptMethod(methodSpinner.getText().toString());
        }
        return built;
    }
}
