package app.vpn;

import android.util.Log;

import com.evnoren.syna.service.SSHService;

import ads.ForegroundNotifier;

/**
 * kind 0 restarts the service's tunnel; payload must be the SSHService.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object payload;

    public BackgroundTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                SSHService service = (SSHService) this.payload;
                String domain = service.target;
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
                    // Mode and target are read before stop(false) and reused afterwards. Only ssh
                    // and dns are started again; any other mode stays stopped.
                    String string = service.mode;
                    service.stop(false);
                    // One-second pause between stopping and starting again. A Stop during the
                    // pause (status 0) leaves the session stopped.
                    Thread.sleep(1000L);
                    if (SSHService.status == 0) {
                        return;
                    }
                    if ("ssh".equals(string)) {
                        service.startSsh(domain);
                        return;
                    } else {
                        if ("dns".equals(string)) {
                            service.startDns(domain);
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
