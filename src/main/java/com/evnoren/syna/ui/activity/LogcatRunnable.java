/*
 * Job that, for kind 0, adds a line of log text to the LogcatActivity list reached through a
 * LogReader; any other kind does nothing.
 */
package com.evnoren.syna.ui.activity;

public final class LogcatRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public LogcatRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kind 0 appends a line to the logcat list.
        switch (kind) {
            case 0: {
                // target and payload are cast to LogReader and String, so a mismatched pair throws
                // ClassCastException.
                LogcatActivity.LogReader reader = (LogcatActivity.LogReader) target;
                String line = (String) payload;
                reader.activity.logAdapter.add(line);
                reader.activity.logAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
