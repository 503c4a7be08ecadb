/*
 * Edits a Hysteria2 server profile. onCreateEditor lays out the editor and binds seven fields;
 * when loadServer reports an existing server, it fills them from model. buildProfile gets the base
 * model from buildServer, checked against authField, then writes the fields back and fixes the
 * protocol and TLS.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Hysteria2 profile over TLS, in the columns V2RayConfigBuilder reads: auth = user id,
 * obfs password = password, up = header type, down = flow, hop ports = host, hop interval = path.
 */
public class HysteriaSettingsActivity extends GroupActivity {

    public TextInputEditText authField, sniField, obfsField, upField, downField, hopPortsField, hopIntervalField;

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(R.layout.editor_hysteria, R.string.editor_hysteria);
        authField = findViewById(R.id.editor_password);
        sniField = findViewById(R.id.d98);
        obfsField = findViewById(R.id.editor_obfs_password);
        upField = findViewById(R.id.editor_up);
        downField = findViewById(R.id.editor_down);
        hopPortsField = findViewById(R.id.editor_hop_ports);
        hopIntervalField = findViewById(R.id.editor_hop_interval);
        // The field-to-column pairs here must match the ones in buildProfile. If they differ, a
        // saved value reloads into another field.
        if (loadServer()) {
            authField.setText(model.getUserId());
            sniField.setText(model.getSni());
            obfsField.setText(model.getPassword());
            upField.setText(model.getFakeType());
            downField.setText(model.getFlow());
            hopPortsField.setText(model.getHost());
            hopIntervalField.setText(model.getPath());
        }
    }

    @Override
    public V2RayModel buildProfile() {
        V2RayModel built = buildServer(authField);
        // When buildServer returns null, no field is copied and the null goes back to the caller.
        if (built != null) {
            built.setProtocol("hysteria2");
            built.setUserId(authField.getText().toString());
            built.setSni(sniField.getText().toString());
            built.setPassword(obfsField.getText().toString());
            built.setFakeType(upField.getText().toString());
            built.setFlow(downField.getText().toString());
            built.setHost(hopPortsField.getText().toString());
            built.setPath(hopIntervalField.getText().toString());
            // TLS is set to "tls" for every profile saved here; the editor has no field for it.
            built.setTlsType("tls");
        }
        return built;
    }
}
