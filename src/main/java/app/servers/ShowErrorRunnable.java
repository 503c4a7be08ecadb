/*
 * Shows an exception's message as a toast. importConfigFromUri posts it to the main looper when an
 * import fails, so the toast is shown on the UI thread.
 */
package app.servers;

import android.content.Context;

import util.ToastHelper;

public final class ShowErrorRunnable implements Runnable {
    public final Context context;
    public final Exception exception;

    public ShowErrorRunnable(Exception exception, Context context) {
        this.context = context;
        this.exception = exception;
    }

    @Override
    public final void run() {
        String errorMessage = exception.getMessage();
        // Display the error message to the user
        ToastHelper.show(this.context, errorMessage);
    }
}
