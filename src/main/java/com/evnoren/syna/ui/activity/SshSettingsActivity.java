/*
 * Edits an SSH profile. onCreateEditor binds the fields and, when loadServer() reports a stored
 * profile, fills them through an Ssh2Model wrapping model; otherwise it presets port 22.
 * buildProfile validates, takes the common server part from buildServer, then writes the SSH
 * fields onto it and lets buildExtra add the variant's own. jsonConfig passes between the proxy
 * chain screen, the saved instance state and the built profile. A variant overrides layoutId,
 * protocol and the three Extra hooks; the title changes when protocol() returns "dns".
 */
package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.os.Bundle;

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

    public TextInputEditText userField, passwordField, sniField;
    public TextInputLayout payloadLayout;
    public SwitchMaterial httpSwitch, tlsSwitch;
    // the proxy chain as {"index":n,"list":[...]}, or null
    public String jsonConfig;
    /**
     * Set by the response dialog's callback and stored as Gson JSON by buildProfile; null means no
     * rule is written.
     */
    public ResponseDialog.ResponseValue responseValue;

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires; the payload generator and the proxy chain screen both
     * report to the same callback.
     */
    public final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new SshSettingsResultCallback(this));

    public int layoutId() {
        return R.layout.editor_ssh;
    }

    public String protocol() {
        return "ssh";
    }

    @Override
    public void onCreateEditor(Bundle savedInstanceState) {
        setupEditor(layoutId(), "dns".equals(protocol()) ? R.string.ssh_slowdns : R.string.ssh);
        userField = findViewById(R.id.editor_user);
        passwordField = findViewById(R.id.editor_password);
        sniField = findViewById(R.id.d98);
        payloadLayout = findViewById(R.id.ssh_payload_layout);
        httpSwitch = findViewById(R.id.ssh_http);
        tlsSwitch = findViewById(R.id.ssh_tls);
        findViewById(R.id.ssh_paygen).setOnClickListener(v -> launcher.launch(new Intent(this, PaygenActivity.class)));
        // The current chain, possibly null, goes along so the proxy screen opens with it.
        findViewById(R.id.ssh_proxy).setOnClickListener(v -> launcher.launch(
                new Intent(this, ProxySettingsActivity.class).putExtra("json", jsonConfig)));
        findViewById(R.id.ssh_response).setOnClickListener(v -> ResponseDialog.showResponseDialog(
                this, responseValue, value -> responseValue = value, false));
        if (loadServer()) {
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
            // A new profile starts on the standard SSH port.
            portField.setText("22");
        }
        // Runs after the profile load, so after recreation a chain edited but not yet saved
        // replaces the stored one.
        if (savedInstanceState != null && savedInstanceState.containsKey("json")) {
            jsonConfig = savedInstanceState.getString("json");
        }
    }

    /**
     * The fields of the DNS variant; plain SSH has none.
     */
    public void loadExtra(Ssh2Model ssh) {
    }

    /**
     * Checks the variant's own fields before anything is built.
     */
    public boolean checkExtra() {
        return true;
    }

    /**
     * Called last in buildProfile, after every SSH field is set, so a variant may add to or
     * overwrite them.
     */
    public void buildExtra(Ssh2Model ssh) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Same key that onCreateEditor checks when restoring.
        bundle.putString("json", jsonConfig);
    }

    @Override
    public V2RayModel buildProfile() {
        // Returns before buildServer, so nothing is built when user, password or the variant's
        // fields fail.
        if (!requireText(userField, passwordField) || !checkExtra()) {
            return null;
        }
        V2RayModel built = buildServer();
        if (built == null) {
            return null;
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
        // With no rule chosen, setResponseRule is skipped and the built model keeps whatever rule
        // it already had.
        if (responseValue != null) {
            ssh.setResponseRule(new Gson().toJson(responseValue));
        }
        buildExtra(ssh);
        return ssh;
    }
}
