/*
 * Edits a ShadowsocksR profile through three text fields and three spinners. When loadServer finds
 * an existing profile, each field is filled from its model column and each spinner is preset to
 * the stored value; otherwise all three spinners start with no preset. buildProfile reverses the
 * same mapping onto the server returned by buildServer, so a column read in onCreateEditor has to
 * stay the one written there.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

/**
 * ShadowsocksR profile: method, password, protocol and obfs with their parameters, kept in
 * the columns V2RayConfigBuilder reads for the plugin (protocol = network, protocol_param = path,
 * obfs = security, obfs_param = SNI).
 */
public class ShadowsocksrSettingsActivity extends GroupActivity {

    public TextInputEditText passwordField, protocolParamField, obfsParamField;
    public CustomSpinner methodSpinner, protocolSpinner, obfsSpinner;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_shadowsocksr, R.string.shadowsocksr);
        passwordField = findViewById(R.id.editor_password);
        protocolParamField = findViewById(R.id.editor_ssr_protocol_param);
        obfsParamField = findViewById(R.id.editor_ssr_obfs_param);
        methodSpinner = findViewById(R.id.editor_method);
        protocolSpinner = findViewById(R.id.editor_ssr_protocol);
        obfsSpinner = findViewById(R.id.editor_ssr_obfs);
        if (loadServer()) {
            passwordField.setText(model.getPassword());
            protocolParamField.setText(model.getPath());
            obfsParamField.setText(model.getSni());
            setupSpinner(methodSpinner, R.array.editor_ssr_methods, model.getEncryptMethod());
            setupSpinner(protocolSpinner, R.array.editor_ssr_protocols, model.getTransferProtocol());
            // The obfs choice is read from the TLS type column, the same one buildProfile writes
            // it to, so a saved choice comes back on reload.
            setupSpinner(obfsSpinner, R.array.editor_ssr_obfs, model.getTlsType());
        } else {
            setupSpinner(methodSpinner, R.array.editor_ssr_methods, null);
            setupSpinner(protocolSpinner, R.array.editor_ssr_protocols, null);
            setupSpinner(obfsSpinner, R.array.editor_ssr_obfs, null);
        }
    }

    @Override
    public V2RayModel buildProfile() {
        // A null from buildServer is passed through unchanged, and nothing below is set.
        V2RayModel built = buildServer(passwordField);
        if (built != null) {
            // The protocol name is set after buildServer, so this value is the one that gets
            // saved.
            built.setProtocol("shadowsocksr");
            built.setPassword(passwordField.getText().toString());
            built.setPath(protocolParamField.getText().toString());
            built.setSni(obfsParamField.getText().toString());
            built.setEncryptMethod(methodSpinner.getText().toString());
            built.setTransferProtocol(protocolSpinner.getText().toString());
            built.setTlsType(obfsSpinner.getText().toString());
        }
        return built;
    }
}
