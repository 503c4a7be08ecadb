package ping;

import android.app.Notification;
import android.text.TextUtils;

import com.evnoren.syna.model.V2RayModel;

import f0.q_2;
import f0.r_2;

/**
 * Runs on the main thread and rewrites notification 767 with the counts from the current session.
 */
public final class NotificationUpdater implements Runnable {

    public final PingManager.PingTask task;
    public final long completedCount;

    public NotificationUpdater(final PingManager.PingTask task, final long completedCount) {
        this.task = task;
        this.completedCount = completedCount;
    }

    @Override
    public void run() {
        final var state = task.manager.state;

        final PingSession session = state.get();
        final V2RayModel model = task.model;

        final int total = session.total;
        final long completed = this.completedCount;
        // completed and total come from separate snapshots. Reaching total marks the run done.
        final boolean complete = completed >= total;

        // Produces text such as "Running ping task 7 out of 20 [label]", followed by a line of
        // success and failure counts.
        final StringBuilder builder = new StringBuilder()
                .append("Running ping task ")
                .append(completed).append(" out of ").append(total)
                .append(" [").append(session.label).append("]")
                .append("\n")
                .append(session.successCount).append(" Success ✅")
                .append(" • ")
                .append(session.failureCount).append(" Failed ❌");

        if (complete) {
            builder.append(" • ").append("Completed");
        }

        // The model name appears only while the run is still in progress.
        if (!complete && !TextUtils.isEmpty(model.getName())) {
            builder.append("\n\n");
            builder.append(model.getName());
        }

        final String content = builder.toString();

        final q_2 style = new q_2();
        style.b = r_2.c(content);
        task.manager.builder.f(style);
        task.manager.builder.f = r_2.c(content);

        if (complete) {
            task.manager.builder.l = 0;
            task.manager.builder.m = 0;
            // Clearing only-alert-once lets the final notification alert again.
            task.manager.builder.d(Notification.FLAG_ONLY_ALERT_ONCE, false);
            task.manager.builder.b.clear();
        } else {
            task.manager.builder.l = total;
            task.manager.builder.m = (int) completed;
        }

        task.manager.notificationManager.notify(767, task.manager.builder.b());
    }

}
