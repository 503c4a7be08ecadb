package app.vpn;

import android.util.Log;

import com.evnoren.syna.service.SSHService;

import ads.ForegroundNotifier;

/**
 * kind 0 restarts the service's tunnel; target must be the SSHService.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                SSHService service = (SSHService) this.target;
                String config = service.config;
                try {
                    ForegroundNotifier foregroundNotifier = service.notifier;
                    if (foregroundNotifier != null) {
                        foregroundNotifier.setContentText("Restarting...");
                        try {
                            // Action buttons are removed while restarting. A failure is only
                            // logged, and the notification is still shown.
                            foregroundNotifier.builder.clearActions();
                        } catch (Exception e) {
                            Log.e("NotificationService", "Failed to clear action buttons", e);
                        }
                        foregroundNotifier.showNotification();
                    }
                    // Mode and config are read before stop(false) and reused afterwards. Only ssh
                    // and dns are started again; any other mode stays stopped.
                    String mode = service.mode;
                    service.stop(false);
                    // One-second pause between stopping and starting again. A Stop during the
                    // pause (status 0) leaves the session stopped.
                    Thread.sleep(1000L);
                    if (SSHService.status == 0) {
                        return;
                    }
                    if ("ssh".equals(mode)) {
                        service.startSsh(config);
                        return;
                    } else {
                        if ("dns".equals(mode)) {
                            service.startDns(config);
                            return;
                        }
                        return;
                    }
                } catch (Exception e) {
                    // A failed stop or an interrupted pause ends the session with its message.
                    service.fail(e);
                }
                break;
            }
        }

    }
}
