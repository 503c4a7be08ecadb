package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

import s0.l0_2;

/**
 * Counts started activities so that a return from the background can be told apart from a switch
 * between two activities of the app.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public AdController.AdDismissListener foregroundHost;
    public String activityName;
    public int startedCount;
    public ArrayList allowedNames;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Inset handling is attached to each new window only on API level 35 and above.
        if (Build.VERSION.SDK_INT >= 35) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsListener listener = new WindowInsetsListener();
            WeakHashMap<View, l0_2> weakMap = s0.e0_2.a;
            s0.e0_2.d_2.u(decorView, listener);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Returning from the background with a listening activity on top
        if (this.startedCount == 0) {
            AdController.AdDismissListener host = this.foregroundHost;
            if (host != null) {
                ArrayList names = this.allowedNames;
                if (names != null && names.contains(this.activityName)) {
                    host.onDismissed();
                }
            }
        }
        // Incremented after the check, so the check sees the count as it was before this activity
        // started.
        this.startedCount++;
        if (activity instanceof AdController.AdDismissListener) {
            this.activityName = activity.getClass().getName();
            // Activities that are not listeners leave the previous host and name in place.
            this.foregroundHost = (AdController.AdDismissListener) activity;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Every stop clears the host, even when the stopped activity is not the stored one.
        this.startedCount--;
        this.foregroundHost = null;
    }
}
