/*
 * Checks a host the user types in. check turns the input into a URL and requests it on its own
 * thread. Each result line passes through log, which hands it to the main thread as a
 * HostLogRunnable; that runnable stamps the time and adds the line to logAdapter.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;


import base.BaseSettingsActivity;
import com.evnoren.syna.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request to the host the user enters and logs the reply: status line and headers.
 * Redirects are shown, not followed. A long press copies a line.
 */
public class HostCheckerActivity extends BaseSettingsActivity {
    public ArrayAdapter<String> logAdapter;
    public ListView logListView;
    public EditText hostInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_checker);
        setTitle(R.string.host_checker);
        hostInput = findViewById(R.id.host_input);
        logListView = findViewById(R.id.host_log);
        logAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        logListView.setAdapter(logAdapter);
        logListView.setOnItemLongClickListener(new HostCopyLongClickListener(this));
        findViewById(R.id.host_check).setOnClickListener(v -> check(hostInput.getText().toString().trim()));
    }

    public void log(String line) {
        runOnUiThread(new HostLogRunnable(0, this, line));
    }

    public void check(String host) {
        // A blank entry, already trimmed by the click listener, does nothing.
        if (host.isEmpty()) return;
        final String url = host.contains("://") ? host : "http://" + host;
        new Thread(() -> {
            log("Checking " + url);
            // A new client is built for each check, with 10-second connect and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            // try-with-resources closes the response and its body. A malformed URL throws from
            // Request.Builder.url and is logged by the same catch as a network failure.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                log(response.protocol().toString().toUpperCase() + " " + response.code() + " " + response.message());
                // OkHttp's Headers iterate as name/value Pairs, so each header, repeated names
                // included, becomes its own log line.
                for (kotlin.Pair<? extends String, ? extends String> header : response.headers()) {
                    log(header.getFirst() + ": " + header.getSecond());
                }
            } catch (Exception e) {
                log("Failed: " + e.getMessage());
            }
        }, "HostChecker").start();
    }
}
