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
    public void loadExtra(Ssh2Model ssh) {
        pubkeyField().setText(ssh.getPubKey());
        resolverField.setText(ssh.getExtras().optString("dns_resolver"));
    }

    /**
     * With no model only checks the fields; the public key and the resolver are required.
     */
    @Override
    public boolean buildExtra(Ssh2Model ssh) {
        pubkeyField();
        if (ssh == null) {
            return requireText(pubkeyField) && requireText(resolverField);
        }
        ssh.setPubKey(pubkeyField.getText().toString());
        try {
            ssh.setOpts(ssh.getExtras().put("dns_resolver", resolverField.getText().toString()).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public TextInputEditText pubkeyField() {
        if (pubkeyField == null) {
            pubkeyField = findViewById(R.id.ssh_pubkey);
            resolverField = findViewById(R.id.ssh_resolver);
        }
        return pubkeyField;
    }
}
