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
                LogcatActivity.LogReader self = (LogcatActivity.LogReader) target;
                String outer = (String) payload;
                self.activity.logAdapter.add(outer);
                self.activity.logAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
