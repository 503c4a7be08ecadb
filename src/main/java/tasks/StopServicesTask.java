/*
 * Stops the SSH and V2Ray services behind a ServersFragment on the calling thread and clears
 * ServiceConnector.sessionRunning. A ResetFabRunnable is then posted to the main looper, so the
 * fragment's button returns to idle. Only kind 3 does any work.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import com.evnoren.syna.service.ISshService;
import com.evnoren.syna.service.IV2RayService;
import com.evnoren.syna.service.ServiceConnector;

import app.servers.ResetFabRunnable;
import app.servers.ServersFragment;

/**
 * kind 3: stops the running SSH or Xray service of the ServersFragment target (a worker thread),
 * then returns its button to idle.
 */
public final class StopServicesTask implements Runnable {
    public final Object target;
    public final int kind;

    public StopServicesTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 3 falls to default and does nothing, not even the button reset.
        switch (kind) {
            case 3:
                ServersFragment fragment = (ServersFragment) target;
                try {
                    ISshService ssh = fragment.sshServiceConnection.getService();
                    if (ssh.isRunning()) {
                        ssh.stop();
                    }
                    IV2RayService v2ray = fragment.v2rayServiceConnection.getService();
                    if (v2ray.isRunning()) {
                        v2ray.stop();
                    }
                    // Reached only when both checks and stops returned without throwing.
                    ServiceConnector.sessionRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because it sits in finally, the reset is posted after a failed stop too.
                    // Posting runs it on the main thread, which owns the view.
                    new Handler(Looper.getMainLooper()).post(new ResetFabRunnable(fragment));
                }
                break;
            default:
                break;
        }
    }
}
