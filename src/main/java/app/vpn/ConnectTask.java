/*
 * Captures a service, client and config at construction so the connect call can be handed to
 * another thread; because the values are fixed by then, later changes to the service's own fields
 * are not picked up.
 */
package app.vpn;

import com.evnoren.syna.service.SSHService;

import zalvatro.SshClient;

/**
 * When run, calls service.connect with the stored client and config.
 */
public final class ConnectTask implements Runnable {
    public final SSHService service;
    public final SshClient client;
    public final String config;

    public ConnectTask(SSHService service, SshClient client, String config) {
        this.service = service;
        this.client = client;
        this.config = config;
    }

    @Override
    public void run() {
        this.service.connect(this.client, this.config);
    }
}
