package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * WireGuard profile, in the columns V2RayConfigBuilder reads: secret key = encryption method,
 * peer public key = password, pre-shared key = QUIC secret, local addresses = host.
 */
public class WireguardActivity extends GroupActivity {

    public TextInputEditText remarksField, addressField, portField, secretKeyField, publicKeyField, preSharedKeyField, addressesField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_wireguard);
        setupToolbar(R.string.editor_wireguard);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        secretKeyField = findViewById(R.id.editor_secret_key);
        publicKeyField = findViewById(R.id.editor_public_key);
        preSharedKeyField = findViewById(R.id.editor_preshared_key);
        addressesField = findViewById(R.id.editor_local_address);
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
            secretKeyField.setText(model.getEncryptMethod());
            publicKeyField.setText(model.getPassword());
            preSharedKeyField.setText(model.getQuicSecret());
            addressesField.setText(model.getHost());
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
            if (!requireText(secretKeyField)) {
                return true;
            }
            if (!requireText(publicKeyField)) {
                return true;
            }
            if (!requireText(addressesField)) {
                return true;
            }
            V2RayModel built = buildServer(remarksField, addressField, portField);
            if (built == null) {
                return true;
            }
            built.setProtocol("wireguard");
            built.setEncryptMethod(secretKeyField.getText().toString());
            built.setPassword(publicKeyField.getText().toString());
            built.setQuicSecret(preSharedKeyField.getText().toString());
            built.setHost(addressesField.getText().toString());
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
