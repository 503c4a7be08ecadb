/*
 * Runnable that appends one log line to the log fragment's adapter. Any exception from the lookup
 * or the append is swallowed, so that line is dropped.
 */
package app.servers;

import adapter.LogAdapter;

public final class AppendLogTask implements Runnable {
    public final String line;
    public final LogListener listener;

    public AppendLogTask(LogListener listener, String line) {
        this.line = line;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            LogFragment logFragment = listener.fragment;
            LogAdapter logAdapter = logFragment.adapter;
            logAdapter.addLog(line);
        } catch (Exception ignored) {
        }
    }
}
