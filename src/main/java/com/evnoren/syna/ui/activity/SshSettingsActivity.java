package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoren.syna.R;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.ui.dialog.ResponseDialog;

/**
 * SSH profile: account, payload (or the payload generator), TLS with SNI, the response rule and
 * the chain of HTTP proxies (ProxySettingsActivity, handed back as "json").
 */
public class SshSettingsActivity extends GroupActivity {

    public TextInputEditText remarksField, addressField, portField, userField, passwordField, sniField;
    public TextInputLayout payloadLayout;
    public SwitchMaterial httpSwitch, tlsSwitch;
    // the proxy chain as {"index":n,"list":[...]}, or null
    public String jsonConfig;
    public ResponseDialog.ResponseValue responseValue;

    public final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new SshSettingsResultCallback(this));

    public int layoutId() {
        return R.layout.editor_ssh;
    }

    public String protocol() {
        return "ssh";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(layoutId());
        setupToolbar("dns".equals(protocol()) ? R.string.editor_dns_ssh : R.string.editor_ssh);
        remarksField = findViewById(R.id.c87);
        addressField = findViewById(R.id.u19);
        portField = findViewById(R.id.a19);
        userField = findViewById(R.id.editor_user);
        passwordField = findViewById(R.id.editor_password);
        sniField = findViewById(R.id.d98);
        payloadLayout = findViewById(R.id.ssh_payload_layout);
        httpSwitch = findViewById(R.id.ssh_http);
        tlsSwitch = findViewById(R.id.ssh_tls);
        findViewById(R.id.ssh_paygen).setOnClickListener(v -> launcher.launch(new Intent(this, PaygenActivity.class)));
        findViewById(R.id.ssh_proxy).setOnClickListener(v -> launcher.launch(
                new Intent(this, ProxySettingsActivity.class).putExtra("json", jsonConfig)));
        findViewById(R.id.ssh_response).setOnClickListener(v -> ResponseDialog.showResponseDialog(
                this, responseValue, value -> responseValue = value, false));
        if (action.equals("edit")) {
            loadServer(remarksField, addressField, portField);
            if (isFinishing()) {
                return;
            }
            Ssh2Model ssh = new Ssh2Model(model);
            userField.setText(ssh.getUserId());
            passwordField.setText(ssh.getPassword());
            payloadLayout.getEditText().setText(ssh.getPayload());
            sniField.setText(ssh.getSni());
            httpSwitch.setChecked("http".equals(ssh.getTransferProtocol()));
            tlsSwitch.setChecked("tls".equals(ssh.getTlsType()));
            jsonConfig = ssh.getProxyList();
            responseValue = ssh.getResponseValue();
            loadExtra(ssh);
        } else {
            portField.setText("22");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("json")) {
            jsonConfig = savedInstanceState.getString("json");
        }
    }

    /**
     * The fields of the DNS variant; plain SSH has none.
     */
    public void loadExtra(Ssh2Model ssh) {
    }

    public boolean buildExtra(Ssh2Model ssh) {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("json", jsonConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            if (!requireText(userField) || !requireText(passwordField)) {
                return true;
            }
            if (!buildExtra(null)) {
                return true;
            }
            V2RayModel built = buildServer(remarksField, addressField, portField);
            if (built == null) {
                return true;
            }
            Ssh2Model ssh = new Ssh2Model(built);
            ssh.setProtocol(protocol());
            ssh.setUserId(userField.getText().toString());
            ssh.setPassword(passwordField.getText().toString());
            ssh.setPayload(payloadLayout.getEditText().getText().toString());
            ssh.setSni(sniField.getText().toString());
            // "http": through the selected proxy of the chain; "tls": over TLS with the SNI
            ssh.setTransferProtocol(httpSwitch.isChecked() ? "http" : null);
            ssh.setTlsType(tlsSwitch.isChecked() ? "tls" : null);
            ssh.setProxyList(jsonConfig);
            if (responseValue != null) {
                ssh.setResponseRule(new Gson().toJson(responseValue));
            }
            buildExtra(ssh);
            saveModel(ssh);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
