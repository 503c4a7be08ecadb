package ads;

import android.content.Context;
import android.content.Intent;

import com.evnoren.syna.service.VPNService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * While running, broadcasts stopwatch data to the main process through the listener's service
 * context.
 */
public final class PeriodicSender {

    public volatile VPNService.VpnStatusListener listener;
    public final ReentrantLock lock = new ReentrantLock();
    public final AtomicBoolean running = new AtomicBoolean(false);
    public Future<?> task;

    /**
     * Every call shown passes null data.
     */
    public void sendData(String data) {
        VPNService.VpnStatusListener current = listener;
        if (current != null && running.get()) {
            Context applicationContext = current.service.getApplicationContext();
            applicationContext.getApplicationContext().sendBroadcast(new Intent().setAction("ACTION_SEND_TO_MAIN_PROCESS").putExtra("EXTRA_STOPWATCH_DATA", data));
        }
    }

    public void setListener(VPNService.VpnStatusListener listener) {
        lock.lock();
        try {
            // The outgoing listener's service sends one last broadcast before the swap.
            sendData(null);
            this.listener = listener;
        } finally {
            lock.unlock();
        }
    }

    public void start() {
        // Restarting first stops the old loop, waiting up to 5 s.
        if (running.get()) {
            stop();
        }
        lock.lock();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            running.set(true);
            task = executorService.submit(() -> {
                // Sends once a second until running is cleared.
                while (running.get()) {
                    sendData(null);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
        } finally {
            // Shutdown refuses new tasks but lets the loop run; the thread ends when the loop
            // does.
            executorService.shutdown();
            lock.unlock();
        }
    }

    public void stop() {
        lock.lock();
        try {
            // Cleared before waiting so the loop exits. The lock stays held during the wait, so
            // start and setListener block for up to 5 s.
            running.set(false);
            try {
                if (task != null) {
                    task.get(5L, TimeUnit.SECONDS);
                }
            } catch (Exception ignore) {
            }
            sendData(null);
        } finally {
            lock.unlock();
        }
    }

}
