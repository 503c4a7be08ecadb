/*
 * Connects the selected profile off the UI thread. Profiles with protocol "ssh" or "dns" go to the
 * SSH service binder as the profile's Gson JSON. Every other profile becomes a V2Ray JSON config,
 * written to config.json in the app's data directory, and the service is given the file path. The
 * result is stored in ServiceConnector.sessionRunning and posted to the FAB on the main looper, so
 * the view is only touched on the UI thread.
 */
package com.evnoren.syna.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnoren.syna.data.V2RayConfigBuilder;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.widget.CustomFAB;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ads.AppLog;

import app.servers.ResetFabRunnable;
import app.servers.ServersFragment;

/**
 * The FAB's connect worker, run on its own thread by ServersFragment.toggleConnection: it starts
 * SSHService or V2RayService through its binder and leaves the FAB connected or idle;
 * ServiceConnector.sessionRunning records that a session runs.
 */
public final class ConnectWorker implements Runnable {
    public final ServersFragment fragment;
    public final V2RayModel model;

    public ConnectWorker(ServersFragment fragment, V2RayModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void run() {
        // The application context supplies the data directory for config.json.
        Context context = fragment.requireContext().getApplicationContext();
        // This stays false when any step throws, so a failure at any point ends in the FAB reset.
        boolean connected = false;
        try {
            String protocol = model.getProtocol();
            if ("ssh".equals(protocol) || "dns".equals(protocol)) {
                ISshService ssh = fragment.sshServiceConnection.getService();
                ssh.start(new Gson().toJson(model));
                // The session counts as connected only if the service reports running right after
                // start returns.
                connected = ssh.isRunning();
            } else {
                // An "xray" profile is its own config; the others are built from their fields.
                String config = "xray".equals(protocol) ? model.getConfig() : new V2RayConfigBuilder(model).config.toString();
                File file = new File(context.getApplicationInfo().dataDir, "config.json");
                // Files.write creates or truncates the file, so each connect replaces the previous
                // config.json.
                Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
                IV2RayService v2ray = fragment.v2rayServiceConnection.getService();
                v2ray.start(file.getPath());
                connected = v2ray.isRunning();
            }
        } catch (Exception e) {
            // Any exception, from parsing, file I/O or a binder call, is only logged here;
            // connected keeps its false.
            AppLog.writeLog(null, "<font color='#FF1313'>" + e.getMessage() + "</font>");
        }
        // This is set on the worker thread, before the FAB update is posted, so the flag does not
        // wait for the UI.
        ServiceConnector.sessionRunning = connected;
        if (connected) {
            new Handler(Looper.getMainLooper()).post(() -> {
                fragment.fab.setState(CustomFAB.STATE_RUNNING);
                fragment.fab.setLoading(false);
            });
        } else {
            // On failure the FAB is restored on the main thread by ResetFabRunnable.
            new Handler(Looper.getMainLooper()).post(new ResetFabRunnable(fragment));
        }
    }
}
