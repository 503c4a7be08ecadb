package app.vpn;

import com.evnoren.syna.service.SSHService;

import zalvatro.SshClient;

/**
 * When run, calls service.connect with the stored client and command.
 */
public final class ConnectTask implements Runnable {
    public final SSHService service;
    public final SshClient client;
    public final String command;

    public ConnectTask(SSHService service, SshClient client, String command) {
        this.service = service;
        this.client = client;
        this.command = command;
    }

    @Override
    public void run() {
        int i = SSHService.status;
        this.service.connect(this.client, this.command);
    }
}
