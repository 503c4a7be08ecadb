/*
 * Restarts the VPN after tun2socks has died: it writes a log line, stops the service, then starts
 * it again from the parameters it captured.
 */
package com.evnoren.syna.service;

import ads.AppLog;

public final class RestartRunnable implements Runnable {
    public final VPNService.StartParams params;
    public final ProcessExitHandler exitHandler;

    public RestartRunnable(ProcessExitHandler exitHandler, VPNService.StartParams startParams) {
        // These are kept here because stopVpn sets service.startParams to null before startVpn
        // needs the values.
        this.params = startParams;
        this.exitHandler = exitHandler;
    }

    @Override
    public void run() {
        ProcessExitHandler handler = this.exitHandler;
        AppLog.writeLog(handler.service.getApplicationContext(), "tun2socks terminated unexpectedly, trying to restart it");
        handler.service.stopVpn();
        handler.service.startVpn(params.serverAddr, params.reconnect);
    }
}
