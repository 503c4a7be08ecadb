/*
 * WireGuard editor: fields load from the stored columns when loadServer() finds a profile, and
 * buildProfile writes them back into the same columns after buildServer accepts the required
 * fields.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * WireGuard profile, in the columns V2RayConfigBuilder reads: secret key = encryption method,
 * peer public key = password, pre-shared key = QUIC secret, local addresses = host.
 */
public class WireguardActivity extends GroupActivity {

    public TextInputEditText secretKeyField, publicKeyField, preSharedKeyField, addressesField;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_wireguard, R.string.wireguard);
        secretKeyField = findViewById(R.id.editor_secret_key);
        publicKeyField = findViewById(R.id.editor_public_key);
        preSharedKeyField = findViewById(R.id.editor_preshared_key);
        addressesField = findViewById(R.id.editor_local_address);
        if (loadServer()) {
            secretKeyField.setText(model.getEncryptMethod());
            publicKeyField.setText(model.getPassword());
            preSharedKeyField.setText(model.getQuicSecret());
            addressesField.setText(model.getHost());
        }
    }

    @Override
    public V2RayModel buildProfile() {
        // Secret key, public key and addresses are required; the pre-shared key is not passed, so
        // it may be left empty.
        V2RayModel built = buildServer(secretKeyField, publicKeyField, addressesField);
        if (built != null) {
            built.setProtocol("wireguard");
            built.setEncryptMethod(secretKeyField.getText().toString());
            built.setPassword(publicKeyField.getText().toString());
            built.setQuicSecret(preSharedKeyField.getText().toString());
            built.setHost(addressesField.getText().toString());
        }
        return built;
    }
}
