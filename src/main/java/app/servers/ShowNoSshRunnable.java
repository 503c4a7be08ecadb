/*
 * Toasts that the imported config has an empty SSH list. importConfigFromUri posts it to the main
 * thread before asking for an SSH entry.
 */
package app.servers;

import android.content.Context;

import util.ToastHelper;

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
        ToastHelper.show(this.context, message);
    }
}
