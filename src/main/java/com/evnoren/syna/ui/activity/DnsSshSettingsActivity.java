package com.evnoren.syna.ui.activity;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;
import com.evnoren.syna.model.Ssh2Model;

import org.json.JSONException;

/**
 * SSH over SlowDNS (DNSTT, protocol "dns"): the SSH editor where the address is the tunnel's
 * nameserver domain, plus the server's public key and the DNS resolver (extra "dns_resolver").
 */
public class DnsSshSettingsActivity extends SshSettingsActivity {

    public TextInputEditText pubkeyField, resolverField;

    @Override
    public int layoutId() {
        return R.layout.editor_dns_ssh;
    }

    @Override
    public String protocol() {
        return "dns";
    }

    @Override
    public void setupEditor(int layout, int title) {
        super.setupEditor(layout, title);
        pubkeyField = findViewById(R.id.ssh_pubkey);
        resolverField = findViewById(R.id.ssh_resolver);
    }

    @Override
    public void loadExtra(Ssh2Model ssh) {
        pubkeyField.setText(ssh.getPubKey());
        resolverField.setText(ssh.getExtras().optString("dns_resolver"));
    }

    /**
     * The public key and the resolver are required.
     */
    @Override
    public boolean checkExtra() {
        return requireText(pubkeyField) && requireText(resolverField);
    }

    @Override
    public void buildExtra(Ssh2Model ssh) {
        ssh.setPubKey(pubkeyField.getText().toString());
        try {
            ssh.setOpts(ssh.getExtras().put("dns_resolver", resolverField.getText().toString()).toString());
        } catch (JSONException ignored) {
            // put throws only for a null name
        }
    }
}
