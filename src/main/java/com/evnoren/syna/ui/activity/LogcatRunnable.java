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
        // Kind 0 appends a line to the logcat list. Any other kind runs the payload and then calls
        // a() on the target, even if the payload throws.
        switch (kind) {
            case 0: {
                LogcatActivity.LogReader self = (LogcatActivity.LogReader) target;
                String outer = (String) payload;
                self.this$0.logAdapter.add(outer);
                self.this$0.logAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                g.r_2.a_2 self = (g.r_2.a_2) target;
                Runnable runnable = (Runnable) payload;
                try {
                    runnable.run();
                } finally {
                    self.a();
                }
                break;
            }
        }
    }
}
