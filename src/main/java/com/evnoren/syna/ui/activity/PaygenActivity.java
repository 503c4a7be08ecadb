package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.evnoren.syna.R;

import adapter.PayGenAdapter;

/**
 * Payload generator: builds an HTTP payload for the bug host from the checked options and returns
 * it under "payload". Placeholders: [host_port] the server, [protocol] the HTTP version, [crlf]
 * a line break, [ua] the user agent, [rotate=a;b] / [random=a;b] one of the hosts, [split],
 * [delay_split] and [split_timer=N] where the request is split.
 */
public class PaygenActivity extends EditorActivity {

    public PayGenAdapter payGenAdapter;
    public RecyclerView recyclerView;
    public TextInputEditText hostField;
    // the split timer in milliseconds, set by the split timer dialog
    public int splitTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.paygen);
        setTitle(R.string.paygen_title);
        hostField = findViewById(R.id.paygen_host);
        recyclerView = findViewById(R.id.paygen_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        payGenAdapter = new PayGenAdapter(this);
        payGenAdapter.paygenHost = payGenAdapter.splitHost = new ValueHolder(this);
        recyclerView.setAdapter(payGenAdapter);
    }

    /**
     * The payload for the hosts in the host field (several, split by ';' or ',', for rotate and
     * random; the first one otherwise).
     */
    public String buildPayload() {
        String[] hosts = hostField.getText().toString().trim().split("[;,]");
        String host = hosts[0].trim();
        String hostList = String.join(";", hosts).replace(" ", "");
        boolean websocket = payGenAdapter.getModel(0).isChecked();
        String target;
        if (payGenAdapter.getModel(3).isChecked()) {
            target = host + "@[host_port]";
        } else if (payGenAdapter.getModel(4).isChecked()) {
            target = "[host_port]@" + host;
        } else {
            target = websocket ? "/" : "[host_port]";
        }
        StringBuilder request = new StringBuilder();
        request.append(websocket ? "GET " : "CONNECT ").append(target).append(" [protocol][crlf]");
        if (payGenAdapter.getModel(1).isChecked()) {
            if (payGenAdapter.getModel(9).isChecked()) {
                request.append("Host: [rotate=").append(hostList).append("][crlf]");
            } else if (payGenAdapter.getModel(10).isChecked()) {
                request.append("Host: [random=").append(hostList).append("][crlf]");
            } else {
                request.append("Host: ").append(host).append("[crlf]");
            }
        }
        if (payGenAdapter.getModel(2).isChecked()) {
            request.append("User-Agent: [ua][crlf]");
        }
        if (payGenAdapter.getModel(6).isChecked()) {
            request.append("X-Online-Host: ").append(host).append("[crlf]");
        }
        if (payGenAdapter.getModel(7).isChecked()) {
            request.append("X-Forwarded-Host: ").append(host).append("[crlf]");
        }
        if (payGenAdapter.getModel(8).isChecked()) {
            request.append("X-Forwarded-For: ").append(host).append("[crlf]");
        }
        if (websocket) {
            request.append("Upgrade: websocket[crlf]Connection: Upgrade[crlf]");
        } else if (payGenAdapter.getModel(5).isChecked()) {
            request.append("Connection: Keep-Alive[crlf]");
        }
        if (payGenAdapter.getModel(14).isChecked()) {
            request.append("Proxy-Connection: Keep-Alive[crlf]");
        }
        request.append("[crlf]");
        // a split sends a plain request to the bug host first, then the real one
        String split = null;
        if (payGenAdapter.getModel(11).isChecked()) {
            split = "[split]";
        } else if (payGenAdapter.getModel(12).isChecked()) {
            split = "[delay_split]";
        } else if (payGenAdapter.getModel(13).isChecked()) {
            split = "[split_timer=" + splitTimer + "]";
        }
        if (split == null) {
            return request.toString();
        }
        return "GET http://" + host + "/ HTTP/1.1[crlf]Host: " + host + "[crlf][crlf]" + split + request;
    }

    @Override
    public void save() {
        if (hostField.getText().toString().trim().isEmpty()) {
            hostField.setError(getString(R.string.field_required));
            hostField.requestFocus();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("payload", buildPayload()));
        finish();
    }
}
