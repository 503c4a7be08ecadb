package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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

    public TextInputEditText remarksField, addressField, portField, passwordField, protocolParamField, obfsParamField;
    public CustomSpinner methodSpinner, protocolSpinner, obfsSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_shadowsocksr);
        setupToolbar(R.string.editor_shadowsocksr);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        passwordField = findViewById(R.id.editor_password);
        protocolParamField = findViewById(R.id.editor_ssr_protocol_param);
        obfsParamField = findViewById(R.id.editor_ssr_obfs_param);
        methodSpinner = findViewById(R.id.editor_method);
        protocolSpinner = findViewById(R.id.editor_ssr_protocol);
        obfsSpinner = findViewById(R.id.editor_ssr_obfs);
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
            passwordField.setText(model.getPassword());
            protocolParamField.setText(model.getPath());
            obfsParamField.setText(model.getSni());
            setupSpinner(methodSpinner, R.array.editor_ssr_methods, model.getEncryptMethod());
            setupSpinner(protocolSpinner, R.array.editor_ssr_protocols, model.getTransferProtocol());
            setupSpinner(obfsSpinner, R.array.editor_ssr_obfs, model.getTlsType());
        } else {
            setupSpinner(methodSpinner, R.array.editor_ssr_methods, null);
            setupSpinner(protocolSpinner, R.array.editor_ssr_protocols, null);
            setupSpinner(obfsSpinner, R.array.editor_ssr_obfs, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            if (!requireText(passwordField)) {
                return true;
            }
            V2RayModel built = buildServer(remarksField, addressField, portField);
            if (built == null) {
                return true;
            }
            built.setProtocol("shadowsocksr");
            built.setPassword(passwordField.getText().toString());
            built.setPath(protocolParamField.getText().toString());
            built.setSni(obfsParamField.getText().toString());
            built.setEncryptMethod(methodSpinner.getText().toString());
            built.setTransferProtocol(protocolSpinner.getText().toString());
            built.setTlsType(obfsSpinner.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
