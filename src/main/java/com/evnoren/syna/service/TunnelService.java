package com.evnoren.syna.service;

import android.app.NotificationManager;
import android.app.Service;

import ads.AppLog;
import ads.ForegroundNotifier;

import zalvatro.SupportCallback;

/**
 * What SSHService and V2RayService share: the foreground notification, VPNService reached through
 * its binder and stopped through it, and the engine's log and socket protection handed on to both.
 */
public abstract class TunnelService extends Service implements SupportCallback {
    public ForegroundNotifier notifier;
    public ServiceConnector<VPNService> vpnConnector;

    /**
     * Creates the notifier and its channel.
     */
    public void createNotifier(String channelId, String channelName, int notificationId) {
        notifier = new ForegroundNotifier(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        notifier.setup(channelId, channelName, notificationId);
    }

    public VPNService getVpnService() throws Exception {
        if (vpnConnector == null) {
            vpnConnector = new ServiceConnector<>(this, VPNService.class);
        }
        return vpnConnector.getService();
    }

    /**
     * Stops the VPN if it runs; a failure to reach it is ignored.
     */
    public void stopTunnel() {
        try {
            if (VPNService.running) {
                getVpnService().stopVpn();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void log(long level, String message) {
        AppLog.writeLog(this, message);
    }

    @Override
    public void protect(long fd) {
        try {
            getVpnService().protect((int) fd);
        } catch (Exception ignored) {
        }
    }
}
