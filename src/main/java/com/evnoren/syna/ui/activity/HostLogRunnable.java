package com.evnoren.syna.ui.activity;

import java.util.Date;

import ads.AppLog;

/**
 * Runs the job chosen by kind. target and payload are cast per kind, so a mismatched pair throws
 * ClassCastException.
 */
public final class HostLogRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public HostLogRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HostCheckerActivity activity = (HostCheckerActivity) target;
                String line = (String) payload;
                // Each log line is prefixed with the current time in AppLog.timeFormat.
                activity.logAdapter.add(AppLog.timeFormat.format(new Date()) + " " + line);
                activity.logAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
