package app.servers;

import adapter.LogAdapter;

/**
 * Task posted to the list view that clears the shown logs
 */
public final class ClearLogTask implements Runnable {
    public final LogListener listener;

    public ClearLogTask(LogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Exceptions, for example after the view is gone, are swallowed, so a late task does
        // nothing.
        try {
            LogFragment logFragment = listener.fragment;
            LogAdapter logAdapter = logFragment.adapter;
            logAdapter.logs.clear();
            logAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
}
