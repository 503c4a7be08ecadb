package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Socks profile: optional user and password.
 */
public class SocksSettingsActivity extends GroupActivity {

    public TextInputEditText remarksField, addressField, portField, userField, passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_socks);
        setupToolbar(R.string.editor_socks);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        userField = findViewById(R.id.editor_user);
        passwordField = findViewById(R.id.editor_password);
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
            userField.setText(model.getUserId());
            passwordField.setText(model.getPassword());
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
            V2RayModel built = buildServer(remarksField, addressField, portField);
            if (built == null) {
                return true;
            }
            built.setProtocol("socks");
            built.setUserId(userField.getText().toString());
            built.setPassword(passwordField.getText().toString());
            // no user means no authentication, as the share link has it
            built.setSocksAuth(userField.getText().toString().isEmpty() ? "noauth" : "password");
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
