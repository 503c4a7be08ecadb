/*
 * Main-thread Runnable, posted by a ping task, that redraws the batch progress notification from
 * the session's counters and the model just finished. It does nothing if the session it was posted
 * for is no longer the current one.
 */
package ping;

import android.app.Notification;
import android.text.TextUtils;

import com.evnoren.syna.model.V2RayModel;

import androidx.core.app.NotificationCompat;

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
        // An update posted before cancel or a newer start runs after it: it belongs to no session.
        if (session != task.session) return;
        final V2RayModel model = task.model;

        final int total = session.total;
        final long completed = this.completedCount;
        // Completion is judged by the count passed in, while the text below reads the session's
        // live counters, which other workers may already have advanced.
        final boolean complete = completed >= total;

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

        // Remarks of the model just finished are shown only while the batch is still running.
        if (!complete && !TextUtils.isEmpty(model.getRemarks())) {
            builder.append("\n\n");
            builder.append(model.getRemarks());
        }

        final String content = builder.toString();

        task.manager.builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        task.manager.builder.setContentText(content);

        // On the final update the progress bar is removed and this update may alert again. The
        // Cancel action is dropped and its receiver unregistered, since no work is left to cancel.
        if (complete) {
            task.manager.builder.setProgress(0, 0, false);
            task.manager.builder.setOnlyAlertOnce(false);
            task.manager.builder.clearActions();
            task.manager.unregisterCancel();
        } else {
            task.manager.builder.setProgress(total, (int) completed, false);
        }

        // Uses id 767, the same id that start posts and cancel removes, so this replaces the
        // single batch notification.
        task.manager.notificationManager.notify(767, task.manager.builder.build());
    }

}
