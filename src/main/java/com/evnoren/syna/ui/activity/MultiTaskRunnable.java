package com.evnoren.syna.ui.activity;

import android.webkit.WebView;

import java.util.Date;

import ads.AppLog;
import k7.j_2$a;

/**
 * Runs one of several jobs chosen by kind. target and payload are cast per kind, so a mismatched
 * pair throws ClassCastException.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public MultiTaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HostCheckerActivity self = (HostCheckerActivity) target;
                String binding = (String) payload;
                // Each log line is prefixed with the current time in AppLog.timeFormat.
                self.logAdapter.add(AppLog.timeFormat.format(new Date()) + " " + binding);
                self.logAdapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                com.vungle.ads.internal.ui.l_2.a((com.vungle.ads.internal.ui.l_2) target, (WebView) payload);
                break;
            }
            case 2: {
                j7.s_2 buffer = (j7.s_2) target;
                r7.a_2 src = (r7.a_2) payload;
                // Holds the target's monitor, so the null check and the add happen as one step.
                synchronized (buffer) {
                    if (buffer.b == null) buffer.a.add(src);
                    else buffer.b.add(src.get());
                }
                break;
            }
            default: {
                Runnable runnable = (Runnable) target;
                j_2$a lock = (j_2$a) payload;
                // A failure is passed to the payload's outer object and then rethrown, so it still
                // propagates.
                try {
                    runnable.run();
                } catch (Exception e) {
                    lock.this$0.j(e);
                    throw e;
                }
                break;
            }
        }
    }
}
