package task;

import android.os.Handler;
import android.os.Looper;

import com.evnoren.syna.model.V2RayModel;

import app.servers.ServersFragment;
import tasks.StopServicesTask;

/**
 * Runs when the profile in use was edited while connected: stops the running service on this
 * worker thread, then connects again from the main thread with the saved profile.
 */
public final class ReconnectTask implements Runnable {
    public final ServersFragment fragment;
    public final V2RayModel model;

    public ReconnectTask(ServersFragment fragment, V2RayModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void run() {
        new StopServicesTask(fragment, 3).run();
        // Posted after the button reset that the stop posts, so the connect starts from idle.
        new Handler(Looper.getMainLooper()).post(fragment::toggleConnection);
    }
}
