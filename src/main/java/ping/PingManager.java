/*
 * Pings a batch of saved configs in parallel and reports each result to the database, the profile
 * list and a progress notification. start builds the notification, registers the Cancel receiver,
 * publishes a new session and queues one PingTask per model on a fixed pool. Each task measures
 * its model by protocol. Under the lock it then checks that its session is still current, bumps a
 * counter, stores the status text and posts list and notification updates to the main thread.
 * cancel swaps in an empty session, stops the pool, removes the notification and unregisters the
 * receiver, so later results are dropped.
 */
package ping;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.data.V2RayConfigBuilder;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.service.SSHService;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import adapter.ProfileAdapter;

import zalvatro.Zalvatro;

public final class PingManager {

    /**
     * Held by start, cancel and each task's reporting step, so a session swap never interleaves
     * with a result being counted and stored.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Current session; tasks compare its id with the id of the session they were built with.
     */
    public final AtomicReference<PingSession> state = new AtomicReference<>();

    /**
     * Main-thread handler for adapter and notification updates.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ProfileAdapter profileAdapter;

    public ThreadPoolExecutor executor;

    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;
    /**
     * Time of the last posted notification update, read and written by workers under the lock to
     * throttle updates to about one per second.
     */
    public long lastUpdateMillis;
    public Context context;
    /**
     * Receives the notification's Cancel while a batch runs.
     */
    public final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancel();
        }
    };
    /**
     * Tracks whether cancelReceiver is registered, so start registers it once and unregisterCancel
     * skips the call when it is not.
     */
    public boolean cancelRegistered;

    public PingManager(final ProfileAdapter profileAdapter) {
        this.profileAdapter = profileAdapter;
    }

    /**
     * On Android 8 and later it creates the channel the builder posts to, with sound off and
     * vibration on. The Cancel action sends the "ping_cancel" broadcast that cancelReceiver
     * handles.
     */
    public static NotificationCompat.Builder createBuilder(final Context ctx, final NotificationManager nm) {
        final long[] vibratePattern = {0, 250};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("config_ping_channel", "Ping Config", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(vibratePattern);
            channel.enableVibration(true);
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
        }

        final Intent startIntent = new Intent(ctx, MainActivity.class);
        final PendingIntent startPendingIntent = PendingIntent.getActivity(ctx, 0, startIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // setPackage limits the broadcast to this app, matching the not-exported receiver
        // registered in start.
        final Intent stopIntent = new Intent("ping_cancel").setPackage(ctx.getPackageName());
        final PendingIntent stopPendingIntent = PendingIntent.getBroadcast(ctx, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "config_ping_channel");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.d18);
        builder.setVibrate(vibratePattern);
        builder.setSound(null);
        builder.setContentTitle("Ping Config");
        builder.setContentText("Running ping task");
        builder.setContentIntent(startPendingIntent);
        builder.addAction(0, "Cancel", stopPendingIntent);
        // Only the first post alerts; later progress updates replace it quietly until the final
        // update turns alerting back on.
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(false);
        builder.setAutoCancel(false);
        return builder;
    }

    public final void cancel() {
        lock.lock();

        try {
            // A new empty session id makes every queued or running task fail its check, so none of
            // them counts or stores a result after this returns.
            state.set(new PingSession("", 0, ""));

            if (executor != null) {
                // shutdownNow interrupts running workers and drops tasks still queued.
                executor.shutdownNow();
                executor = null;
            }

            // Removes notification 767; a NotificationUpdater already posted finds a different
            // session and does nothing.
            if (notificationManager != null) notificationManager.cancel(767);
            unregisterCancel();
        } finally {
            lock.unlock();
        }
    }

    public final void start(final Context ctx, final String label, final List<V2RayModel> models) {
        lock.lock();

        try {
            // The ping URL comes from the "ping_host" setting, given an https scheme if it has
            // none.
            final String url = HttpUtils.toUri(SettingsStore.getInstance().preferences.getString("ping_host", "https://cp.cloudflare.com/generate_204")).toString();

            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = createBuilder(ctx, notificationManager);
            notificationManager.notify(767, builder.build());
            context = ctx.getApplicationContext();
            // Registers only once across repeated starts; unregisterCancel clears the flag.
            if (!cancelRegistered) {
                ContextCompat.registerReceiver(context, cancelReceiver, new IntentFilter("ping_cancel"), ContextCompat.RECEIVER_NOT_EXPORTED);
                cancelRegistered = true;
            }

            // total is the model count; an empty list gives total 0 and queues no task, so no
            // update is posted.
            final PingSession session = new PingSession(label, models.size(), url);
            state.set(session);

            final int parallelism = Runtime.getRuntime().availableProcessors();
            final var factory = new PingThreadFactory();
            // Three threads per core, so 8 cores give 24 threads, and further models wait in the
            // pool's queue.
            final int workers = 3 * parallelism;
            final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(workers, factory);
            this.executor = executor;
            // Starting the throttle clock here means the first result posts an update only if a
            // second has passed or it completes the batch.
            lastUpdateMillis = System.currentTimeMillis();

            try {
                for (final V2RayModel model : models) {
                    executor.execute(new PingTask(session, model));
                }
            } catch (RejectedExecutionException ignored) {
                // The executor no longer accepts tasks
            } finally {
                // shutdown lets queued tasks finish but accepts no more. A
                // RejectedExecutionException stops queuing the rest of the list.
                executor.shutdown();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The flag is cleared before unregistering and any exception is ignored, so a second call,
     * from cancel or from the final notification update, has no further effect.
     */
    public final void unregisterCancel() {
        if (cancelRegistered) {
            cancelRegistered = false;
            try {
                context.unregisterReceiver(cancelReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The text a row shows for a result: "<n>ms", or timeout, skipped (protocol not pinged),
     * invalid (config not built) or error.
     */
    public static String statusOf(final PingResult result) {
        final Exception error = result.error;
        if (error == null) {
            return result.result + "ms";
        }
        // String.valueOf turns a null message into the text "null", so the checks below never see
        // null.
        final String message = String.valueOf(error.getMessage()).toLowerCase();
        // Timeout is tested first. A PingWrapperException whose cause text mentions a timeout
        // reads "timeout", not "invalid", because Exception(Throwable) uses the cause's toString
        // as its message.
        if (error instanceof SocketTimeoutException || message.contains("timed out") || message.contains("timeout")) {
            return "timeout";
        }
        if (error instanceof UnsupportedProtocolException) {
            return "skipped";
        }
        if (error instanceof PingWrapperException) {
            return "invalid";
        }
        return "error";
    }

    public final class PingTask implements Runnable {
        public final PingSession session;
        public final V2RayModel model;
        /**
         * Gives NotificationUpdater access to the owning manager's builder, state and notification
         * manager.
         */
        public final PingManager manager = PingManager.this;

        public PingTask(final PingSession session, final V2RayModel model) {
            this.session = session;
            this.model = model;
        }

        @Override
        public void run() {

            final PingResult result = new PingResult(model);
            // 5000 ms as whole seconds, which is 5.
            final long timeoutSeconds = TimeUnit.MILLISECONDS.toSeconds(5000L);

            try {
                // dns and ssh use the service's own probes, and shadowsocksr is rejected as
                // unsupported. Every other protocol is pinged through a v2ray-style config.
                switch (model.getProtocol()) {
                    case "dns":
                        result.result = String.valueOf(SSHService.pingDns(model));
                        break;
                    case "ssh":
                        result.result = String.valueOf(SSHService.pingSsh(model));
                        break;
                    case "shadowsocksr":
                        throw new UnsupportedProtocolException("Unsupported protocol: " + model.getProtocol());
                    default: {
                        final String config;
                        // xray models carry a ready config, while others are built from the model.
                        // A build failure is wrapped so statusOf reports it as invalid.
                        if (model.getProtocol().equals("xray")) {
                            config = model.getConfig();
                        } else {
                            try {
                                config = new V2RayConfigBuilder(model).config.toString(2);
                            } catch (Exception e) {
                                throw new PingWrapperException(e);
                            }
                        }

                        final String url = session.url;
                        // Keeps the second comma-separated field of the reply. A reply without a
                        // comma throws ArrayIndexOutOfBoundsException, which is caught below as an
                        // error.
                        result.result = Zalvatro.v2RayPing(config, url, "HEAD", timeoutSeconds).split(",")[1];
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure is kept on the result instead of escaping, so the task still reaches
                // the reporting step.
                result.error = e;
            }

            // Reporting happens under the lock, so cancel cannot swap the session between the
            // check and the counter and database writes.
            lock.lock();
            try {
                if (!state.get().id.equals(session.id)) {
                    // The session was cancelled or replaced
                    return;
                }

                if (result.error != null) {
                    // The counters are bumped on the current session, which the check above shows
                    // is this task's session.
                    state.get().failureCount += 1;
                } else {
                    state.get().successCount += 1;
                }

                // The result alone is stored, so an edit saved meanwhile stays; then its row is
                // refreshed on the main thread.
                model.setPingResult(statusOf(result));
                DbManager.getInstance(context).v2RayDao().setPingResult(model.getPingResult(), model.id);
                handler.post(() -> {
                    // This runs later on the main thread, so rows are matched by id rather than by
                    // position.
                    final List<V2RayModel> rows = profileAdapter.getCurrentList();
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i).id == model.id) {
                            rows.get(i).setPingResult(model.getPingResult());
                            profileAdapter.notifyItemChanged(i);
                        }
                    }
                });

                final ThreadPoolExecutor executor = PingManager.this.executor;
                if (executor == null) {
                    // The ping task has been canceled
                    return;
                }

                // Results counted so far, this one included (the pool's completed count lags
                // behind tasks that run at the same time). Reaching total forces the final update.
                final long completedCount = state.get().successCount + state.get().failureCount;
                final long now = System.currentTimeMillis();
                // For example, results 0.3 s and 0.8 s after the last update post nothing, while
                // one at 1.2 s posts and resets the clock. The result that brings the count to
                // total posts regardless of the clock.
                if (completedCount >= session.total || (now - lastUpdateMillis) >= 1_000L) {
                    lastUpdateMillis = now;
                    handler.post(new NotificationUpdater(this, completedCount));
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Marks a config that could not be built; statusOf maps it to "invalid".
     */
    public static final class PingWrapperException extends Exception {

        public PingWrapperException(final Throwable cause) {
            super(cause);
        }

    }

    /**
     * Marks a protocol this manager does not ping; statusOf maps it to "skipped".
     */
    public static final class UnsupportedProtocolException extends Exception {

        public UnsupportedProtocolException(final String message) {
            super(message);
        }

    }

}
