/*
 * Connects AppLog's writer to a LogFragment. Each written line or clear is posted to the
 * fragment's list view, so the adapter changes on the UI thread.
 */
package app.servers;

import ads.AppLog;

/**
 * This class implements the LogListener from the AppLog class
 */
public final class LogListener implements AppLog.LogListener {
    public final LogFragment fragment;
    public LogListener(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void writeLine(String line) {
        fragment.recyclerView.post(new AppendLogTask(this, line));
    }

    @Override
    public void clear() {
        fragment.recyclerView.post(new ClearLogTask(this));
    }
}
