package app.vpn;

import android.util.Log;

import com.evnoren.syna.service.SSHService;

import compat.NotificationAction;

import java.io.IOException;
import java.util.ArrayList;

import support.PendingUpdate;

import ads.ForegroundNotifier;

import installations.InstallationsClient;
import installations.InstallationsException;

import locking.ProcessLock;

import persistence.InstallationEntry;
import persistence.InstallationStore;

import platform.PlatformApp;

/**
 * kind picks the job: 0 restarts the service's tunnel, 1 applies a pending update, and any other
 * value refreshes the installation entry. payload must have the matching type, or the cast throws.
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
                            ArrayList<NotificationAction> actions = foregroundNotifier.builder.actions;
                            if (actions != null) {
                                actions.clear();
                            }
                        } catch (Exception e) {
                            Log.e("NotificationService", "Failed to clear action buttons", e);
                        }
                        foregroundNotifier.showNotification();
                    }
                    // Mode and target are read before stop(false) and reused afterwards. Only ssh
                    // and dns are started again; any other mode stays stopped.
                    String string = service.mode;
                    service.stop(false);
                    // One-second pause between stopping and starting again.
                    Thread.sleep(1000L);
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
                }  catch (Exception ignored) {}
                break;
            }
            case 1: {
                PendingUpdate update = (PendingUpdate) this.payload;
                update.apply();
                break;
            }
            default: {
                InstallationsClient client = (InstallationsClient) this.payload;
                InstallationEntry entry;
                // The entry is read while holding both the class lock and a process lock. The
                // process lock is released only if it was acquired.
                synchronized (InstallationsClient.LOCK) {
                    PlatformApp app = client.app;
                    app.checkNotDeleted();
                    ProcessLock processLock = ProcessLock.acquire(app.context);
                    try {
                        entry = client.store.readEntry();
                    } finally {
                        if (processLock != null) {
                            processLock.release();
                        }
                    }
                }
                InstallationStore.Status errorStatus;
                InstallationEntry updated;
                try {
                    InstallationStore.Status status = entry.getStatus();
                    errorStatus = InstallationStore.Status.REGISTER_ERROR;
                    // Entries in REGISTER_ERROR or UNREGISTERED are registered again. Others fetch
                    // a new token only when theirs has expired; otherwise the task returns without
                    // changes.
                    if (status != errorStatus && entry.getStatus() != InstallationStore.Status.UNREGISTERED) {
                        if (!client.tokenUtils.isExpired(entry)) {
                            return;
                        }
                        updated = client.fetchToken(entry);
                    } else {
                        updated = client.register(entry);
                    }
                } catch (InstallationsException e) {
                    // A failed register or fetch is reported and nothing is saved.
                    client.notifyFailure(e);
                    return;
                }
                // The new entry is saved before listeners are told of the change.
                client.saveEntry(updated);
                client.notifyIdChange(entry, updated);
                // The id is cached only when the result is REGISTERED.
                if (updated.getStatus() == InstallationStore.Status.REGISTERED) {
                    client.cacheId(updated.id);
                }
                // A result of REGISTER_ERROR, NOT_GENERATED or ATTEMPT_MIGRATION is reported as a
                // failure; any other state is reported as the new state.
                if (updated.getStatus() == errorStatus) {
                    client.notifyFailure(new InstallationsException());
                } else {
                    InstallationStore.Status status = updated.status;
                    if (status != InstallationStore.Status.NOT_GENERATED && status != InstallationStore.Status.ATTEMPT_MIGRATION) {
                        client.notifyState(updated);
                    } else {
                        client.notifyFailure(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                    }
                }
                return;
            }
        }

    }
}
