/*
 * For kind 0, runs a scroll of a LogcatActivity's log list to its last entry; other kinds do
 * nothing.
 */
package com.evnoren.syna.ui.activity;

public final class LogcatScrollRunnable implements Runnable {
    // Selects which action run() performs on the target.
    public final int kind;
    public final Object target;

    public LogcatScrollRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 0 expects target to be a LogReader, whose activity holds both the list view and
            // its adapter.
            case 0: LogcatActivity.LogReader reader = (LogcatActivity.LogReader)target;
                LogcatActivity logcat = reader.activity;
                // getCount() - 1 is the index of the last row, so an adapter with 10 entries
                // selects row 9.
                logcat.logListView.setSelection(logcat.logAdapter.getCount() - 1);
                break;
            default:
                break;
        }
    }
}
