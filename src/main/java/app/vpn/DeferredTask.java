package app.vpn;

import com.evnoren.syna.service.SSHService;

import zalvatro.SshClient;

/**
 * Kind 0 connects the service with a client and command.
 */
public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object target;
    public final String  argument;
    public final Object extra;

    /**
     * For this form, extra holds the client and argument holds the command.
     */
    public DeferredTask(SSHService service, SshClient client, String command) {
        this.kind = 0;
        this.target = service;
        this.extra = client;
        this.argument = command;
    }

    @Override
    public void run() {
        int i = this.kind;
        Object obj = this.extra;
        String str = this.argument;
        Object obj2 = this.target;
        switch (i) {
            case 0: {
                SSHService sSHService = (SSHService) obj2;
                SshClient sshClient = (SshClient) obj;
                int i2 = SSHService.status;
                sSHService.connect(sshClient, str);
                return;
            }
            default:
                return;
        }
    }
}
