/*
 * Waits the given delay, then reconnects the service's SSH session if the service still has a
 * client and is marked active. The client, DNS tunnel, active flag and config are read together
 * under the service's stateLock, and the lock is released before the slower network steps. To
 * reconnect, it reapplies global DNS, restarts the DNS tunnel if there is one, and calls connect
 * with the values it read.
 */
package app.vpn;

import app.network.NetworkMonitor;

import com.evnoren.syna.service.SSHService;

import zalvatro.DNSTT;
import zalvatro.SshClient;

public final class DelayedReconnect implements Runnable {
    public final SSHService service;
    public final int delayMillis;

    public DelayedReconnect(SSHService service, int delayMillis) {
        this.service = service;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
            SshClient sshClient;
            DNSTT dnsTunnel;
            String config;
            boolean active;
            service.stateLock.lock();
            try {
                sshClient = service.sshClient;
                dnsTunnel = service.dnstt;
                active = service.active;
                config = service.config;
            } finally {
                service.stateLock.unlock();
            }
            // If the client is gone or the service is no longer active after the delay, nothing is
            // done.
            if (sshClient != null && active) {
                NetworkMonitor.getInstance(service).applyGlobalDns(service);
                if (dnsTunnel != null) {
                    // Stop and start failures are swallowed separately, so a failed stop still
                    // lets start be attempted.
                    try {
                        dnsTunnel.stop();
                    } catch (Exception ignored) {
                    }
                    try {
                        dnsTunnel.start();
                    } catch (Exception ignored) {
                    }
                }
                service.connect(sshClient, config);
            }
        } catch (Exception ignored) {
        }
    }
}
