/*
 * Owns one partial wake lock for an SSHService, which keeps the CPU running while the screen may
 * be off. acquire creates a new lock only when none is held, and release frees the lock and
 * forgets it, so repeated calls of either do nothing more; each real change is written to AppLog.
 * Failures in both methods are swallowed.
 */
package ads;

import android.content.Context;
import android.os.PowerManager;

import com.evnoren.syna.R;
import com.evnoren.syna.service.SSHService;

public final class WakeLockHolder {
    public final SSHService service;
    public PowerManager.WakeLock wakeLock;

    public WakeLockHolder(SSHService service) {
        this.service = service;
    }

    public void acquire() {
        final Context context = service;
        try {
            if (wakeLock == null || !wakeLock.isHeld()) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "evnoren:: SSHService");
                // Acquired without a timeout, so the lock stays held until release is called.
                wakeLock.acquire();
                // The message uses the same bold green HTML whether the lock was acquired or not.
                AppLog.logFormatted(context, "<b><font color='%s'>%s</font></b>", "#11C802", wakeLock.isHeld() ? context.getString(R.string.wakelock_acquired) : context.getString(R.string.fail_start_wakelock));
            }
        } catch (Exception ignored) {
        }
    }

    public void release() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
                Context context = service;
                AppLog.logFormatted(context, "<b><font color='%s'>%s</font></b>", "#11C802", context.getString(R.string.wakelock_released));
            }
        } catch (Exception ignored) {
        }
    }
}
