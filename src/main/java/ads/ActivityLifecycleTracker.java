/*
 * Counts started activities to notice when the app comes back from the background, and remembers
 * the most recently started activity that implements AdManager.ForegroundListener as the host,
 * together with its class name. When an activity starts while the count is zero, the host held
 * from before is told onForeground, but only if its class name is in allowedNames. The newly
 * started activity then becomes the host if it listens. On API 35 and above, each created
 * activity's decor view also gets a WindowInsetsListener.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public AdManager.ForegroundListener foregroundHost;
    public String activityName;
    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none is visible.
     */
    public int startedCount;
    /**
     * Class names whose hosts may receive onForeground; null means none may, since the check needs
     * a non-null list that contains the name.
     */
    public ArrayList allowedNames;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 35) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsListener listener = new WindowInsetsListener();
            ViewCompat.setOnApplyWindowInsetsListener(decorView, listener);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // A finished activity is let go, so it is never asked to show an ad.
        if (this.foregroundHost == activity) this.foregroundHost = null;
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
            AdManager.ForegroundListener host = this.foregroundHost;
            if (host != null) {
                ArrayList names = this.allowedNames;
                // activityName is the class name recorded at the moment this host was stored, so
                // the two always describe the same activity.
                if (names != null && names.contains(this.activityName)) {
                    host.onForeground();
                }
            }
        }
        // The check runs before the increment and before the host is replaced, so the host from
        // before the app went to the background is notified, not the activity starting now; e.g.
        // count 0 notifies the old host, count becomes 1, then the starting activity takes over if
        // it listens.
        this.startedCount++;
        if (activity instanceof AdManager.ForegroundListener) {
            this.activityName = activity.getClass().getName();
            this.foregroundHost = (AdManager.ForegroundListener) activity;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // The host is kept over a stop, so a return from the background can reach it.
        this.startedCount--;
    }
}
