/*
 * Repeats a HEAD request to one URL about once a second on a single background thread and writes
 * each reply line to the app log. startPing creates a session and a scheduler; stopPing swaps in
 * an empty session and shuts the scheduler down. Each HeadRequestTask keeps the session it was
 * created with and logs only while that session's id is still current, so replies finishing after
 * a stop are not logged. The lock orders the session swap against those log writes.
 */
package ping;

import com.evnoren.syna.service.VPNService;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import ads.AppLog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PingController {

    public final ReentrantLock lock = new ReentrantLock();
    public final AtomicReference<PingSession> state = new AtomicReference<>();

    public final VPNService.ServiceHandle service;

    public ScheduledExecutorService scheduler;

    public PingController(final VPNService.ServiceHandle service) {
        this.service = service;
    }

    public final void startPing(final String url) {
        // A start while a live scheduler exists is ignored, so only one ping loop runs; once
        // stopPing nulls the scheduler, a new start works.
        if (scheduler != null && !scheduler.isShutdown()) {
            // Ping controller has already been started
            return;
        }

        lock.lock();

        try {
            // Only the url and the fresh random id of this session are read by this controller.
            final PingSession session = new PingSession("", 0, url);
            state.set(session);

            AppLog.writeLog(service.vpnService.getApplicationContext(), String.format(Locale.ENGLISH, "Requesting %s with (HEAD)", url));

            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, PingController.this.getClass().getSimpleName());
                }
            });

            // With a fixed delay, the next request starts one second after the previous run ends.
            // On one thread, runs never overlap, and the interval stretches when a reply is slow.
            scheduler.scheduleWithFixedDelay(new HeadRequestTask(session), 0, 1, TimeUnit.SECONDS);
        } finally {
            lock.unlock();
        }
    }

    public final void stopPing() {
        lock.lock();

        try {
            // An empty session with a new id makes any in-flight task fail its id check, so its
            // reply is not logged.
            state.set(new PingSession("", 0, ""));

            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends one HEAD request per run, reusing the client and request built once for its session.
     */
    public final class HeadRequestTask implements Runnable {
        public final PingSession session;
        public final OkHttpClient client;
        public final Request request;
        public String remoteAddress;

        public HeadRequestTask(final PingSession session) {
            this.session = session;
            // The network interceptor records the IP address of the socket actually connected,
            // which run prefers over the URL host when logging.
            this.client = HttpUtils.createHttpClient(chain -> {
                final Socket socket = chain.connection().socket();
                this.remoteAddress = socket.getInetAddress().getHostAddress();
                return chain.proceed(chain.request());
            });

            final String url = HttpUtils.toUri(session.url).toString();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.method("HEAD", null);
            // Asks the server to close the connection after the reply.
            requestBuilder.addHeader("Connection", "close");
            this.request = requestBuilder.build();
        }

        @Override
        public void run() {
            final var id = session.id;

            final Call call = client.newCall(request);
            String status = null;

            try (final Response response = call.execute()) {
                // Time between OkHttp's recorded send and receive instants for this response.
                final long elapsed = response.receivedResponseAtMillis() - response.sentRequestAtMillis();

                String color;
                // 150 ms or less, or a negative value, falls in the first tier, 151 to 500 ms in
                // the second and anything above in the third; for example, 320 ms gets the second
                // colour.
                if (elapsed < 0L || elapsed <= 150L) {
                    // Excellent
                    color = "#11C802";
                } else if (elapsed > 150L && elapsed <= 500L) {
                    // Good
                    color = "#FDB600";
                } else {
                    // Bad (500ms >)
                    color = "#FF1313";
                }

                final String remoteAddress = this.remoteAddress;
                // remoteAddress persists across runs and holds the address from the latest
                // connection the interceptor saw; until one is seen, the URL host is shown.
                final String host = remoteAddress != null ? remoteAddress : call.request().url().host();
                status = String.format(Locale.ENGLISH, "Reply from: %s: status=%d: time=<i><font color='%s'>%sms</font></i>", host, response.code(), color, elapsed);
            } catch (Exception e) {
                // A "timeout" message or a SocketTimeoutException is logged as a timeout; any
                // other failure gets the generic line.
                if ("timeout".equals(e.getMessage()) || (e instanceof SocketTimeoutException)) {
                    status = "Request timed out.";
                } else {
                    status = "An error occurred while sending request..";
                }
            } finally {
                lock.lock();
                try {
                    // Logs only if no stop or new start replaced the session since this task was
                    // created. Holding the lock keeps stopPing from swapping the session
                    // mid-check.
                    if (id.equals(state.get().id)) {
                        final String message = String.format("[ping] %s", status);
                        AppLog.writeLog(service.vpnService.getApplicationContext(), message);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
    }

}
