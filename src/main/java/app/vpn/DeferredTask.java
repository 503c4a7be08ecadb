package app.vpn;

import com.evnoren.syna.service.SSHService;

import zalvatro.SshClient;

/**
 * Kind 0 connects the service with a client and config.
 */
public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object target;
    public final String  argument;
    public final Object extra;

    /**
     * For this form, extra holds the client and argument holds the config.
     */
    public DeferredTask(SSHService service, SshClient client, String config) {
        this.kind = 0;
        this.target = service;
        this.extra = client;
        this.argument = config;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                SSHService service = (SSHService) target;
                SshClient client = (SshClient) extra;
                service.connect(client, argument);
                return;
            }
            default:
                return;
        }
    }
}
