package app.servers;

import android.content.Context;

import com.bumptech.glide.manager.e_2;

/**
 * Holds the context so this notice can be posted to the main looper from a worker thread.
 */
public final class ShowNoSshRunnable implements Runnable {
    public final Context context;

    public ShowNoSshRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Show a message indicating there are no SSH configurations
        String message =
                "Config has empty ssh list, create one to continue";
        e_2.h(this.context, message);
    }
}
