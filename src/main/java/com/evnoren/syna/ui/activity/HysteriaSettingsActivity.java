package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.V2RayModel;

/**
 * Hysteria2 profile over TLS, in the columns V2RayConfigBuilder reads: auth = user id,
 * obfs password = password, up = header type, down = flow, hop ports = host, hop interval = path.
 */
public class HysteriaSettingsActivity extends GroupActivity {

    public TextInputEditText remarksField, addressField, portField, authField, sniField, obfsField, upField, downField, hopPortsField, hopIntervalField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.editor_hysteria);
        setupToolbar(R.string.editor_hysteria);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        authField = findViewById(R.id.editor_password);
        sniField = findViewById(R.id.d98);
        obfsField = findViewById(R.id.editor_obfs_password);
        upField = findViewById(R.id.editor_up);
        downField = findViewById(R.id.editor_down);
        hopPortsField = findViewById(R.id.editor_hop_ports);
        hopIntervalField = findViewById(R.id.editor_hop_interval);
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            if (!requireText(authField)) {
                return true;
            }
            V2RayModel built = buildServer(remarksField, addressField, portField);
            if (built == null) {
                return true;
            }
            built.setProtocol("hysteria2");
            built.setUserId(authField.getText().toString());
            built.setSni(sniField.getText().toString());
            built.setPassword(obfsField.getText().toString());
            built.setFakeType(upField.getText().toString());
            built.setFlow(downField.getText().toString());
            built.setHost(hopPortsField.getText().toString());
            built.setPath(hopIntervalField.getText().toString());
            built.setTlsType("tls");
            saveModel(built);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
