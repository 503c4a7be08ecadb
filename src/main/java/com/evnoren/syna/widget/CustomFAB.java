package com.evnoren.syna.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evnoren.syna.utils.ServiceStateProvider;

/**
 * The connect button. stopped: no session runs, so a tap connects; busy: a connect or disconnect
 * is under way and taps are ignored.
 */
public class CustomFAB extends FloatingActionButton {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CHANGING = 2;

    public boolean stopped = true;
    public boolean busy;

    public CustomFAB(Context context) {
        super(context);
        setState(STATE_STOPPED);
    }

    public CustomFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE_STOPPED);
    }

    public CustomFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setState(STATE_STOPPED);
    }

    /** STATE_STOPPED shows connect, STATE_RUNNING disconnect, STATE_CHANGING neither until refresh. */
    public void setState(int state) {
        stopped = state == STATE_STOPPED;
        if (state == STATE_RUNNING) {
            setImageResource(android.R.drawable.ic_media_pause);
            setContentDescription("Disconnect");
        } else if (state == STATE_STOPPED) {
            setImageResource(android.R.drawable.ic_media_play);
            setContentDescription("Connect");
        }
    }

    /** Shows the state the services are really in. */
    public void refresh() {
        // The services run in their own process; ServiceStateProvider answers for them.
        setState(ServiceStateProvider.isServiceRunning(getContext().getContentResolver()) ? STATE_RUNNING : STATE_STOPPED);
    }

    public void setLoading(boolean loading) {
        busy = loading;
        setAlpha(loading ? 0.5f : 1f);
    }
}
