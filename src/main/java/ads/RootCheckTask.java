/*
 * Starts su, writes exit to its input and waits for it to end, for at most 30 seconds from Android
 * O onward and without a limit before that. The outcome is not recorded anywhere: exceptions are
 * ignored and the process is destroyed in every case.
 */
package ads;

import android.os.Build;

import java.util.concurrent.TimeUnit;

public final class RootCheckTask implements Runnable {
    public RootCheckTask() {
    }

    @Override
    public void run() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            try (java.io.DataOutputStream os = new java.io.DataOutputStream(process.getOutputStream())) {
                os.writeBytes("exit\n");
                os.flush();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.waitFor(30L, TimeUnit.SECONDS);
            } else {
                process.waitFor();
            }
        } catch (Exception ignored) {
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
