package com.evnoren.syna.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ads.AppLog;

/**
 * Registered by VPNService while VPN tethering is on: logs the tethered interfaces each time the
 * tethering state changes, and that it stops watching on release.
 */
public final class TetheringManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.net.conn.TETHER_STATE_CHANGED".equals(intent.getAction())) {
            return;
        }
        // ConnectivityManager.EXTRA_ACTIVE_TETHER
        ArrayList<String> active = intent.getStringArrayListExtra("tetherArray");
        AppLog.writeLog(context, active == null || active.isEmpty()
                ? "Tethering: no tethered interface"
                : "Tethering active on " + String.join(", ", active));
    }

    public void release(Context context) {
        AppLog.writeLog(context, "Tethering: stopped watching");
    }
}
