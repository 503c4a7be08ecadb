package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomSpinner;

/**
 * Shadowsocks profile: method and password.
 */
public class ShadowsocksSettingsActivity extends GroupActivity {

    public TextInputEditText remarksField, addressField, portField, passwordField;
    public CustomSpinner methodSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_shadowsocks);
        setupToolbar(R.string.editor_shadowsocks);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        passwordField = findViewById(R.id.editor_password);
        methodSpinner = findViewById(R.id.editor_method);
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
            passwordField.setText(model.getPassword());
            setupSpinner(methodSpinner, R.array.editor_ss_methods, model.getEncryptMethod());
        } else {
            setupSpinner(methodSpinner, R.array.editor_ss_methods, null);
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
            built.setProtocol("shadowsocks");
            built.setPassword(passwordField.getText().toString());
            built.setEncryptMethod(methodSpinner.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
