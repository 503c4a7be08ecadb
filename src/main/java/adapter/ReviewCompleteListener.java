/*
 * Does two unrelated jobs, chosen by which method is called, so its three Object fields are cast
 * differently in each. onResult reads them as ServerGroupAdapter, ServerGroupModel and
 * FetchResultCallback and stores a group's fetch result. onComplete reads them as SettingsStore,
 * ReviewManager and Activity and starts the in-app review flow when the review-info request
 * succeeded. An instance built for one method throws ClassCastException if it is used with the
 * other.
 */
package adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ServerGroupModel;
import ads.DeviceUtils;
import ping.PingResult;

import java.util.ArrayList;

public final class ReviewCompleteListener implements OnCompleteListener {

    public final Object prefs;
    public final Object helper;
    public final Object activity;


    public ReviewCompleteListener(Object prefs, Object helper, Object activity) {
        this.prefs = prefs;
        this.helper = helper;
        this.activity = activity;
    }

    public void onResult(PingResult r) {
        var adapter = (ServerGroupAdapter) this.prefs;
        var group = (ServerGroupModel) this.helper;
        var callback = (FetchResultCallback) this.activity;
        var db = adapter.db;
        if (r.error != null) {
            // A failed fetch still stamps the fetch time, but only for subscription groups.
            if (group.hasSubscription()) {
                group.setLastFetchTime(System.currentTimeMillis());
                db.serverGroupDao().update(group);
                adapter.refreshThen(null);
            }
        } else {
            // An empty successful result leaves the stored configs and the fetch time as they
            // were.
            if (!((ArrayList) r.result).isEmpty()) {
                group.setLastFetchTime(System.currentTimeMillis());
                var replaceConfigs = new ReplaceGroupConfigsRunnable(adapter, group, r);
                // replace the group's configs inside a database transaction
                db.runInTransaction(replaceConfigs);
                adapter.refreshThen(null);
            }
        }
        // Runs on both the error and the success path, handing the same result to the callback on
        // the main thread.
        DeviceUtils.runOnMainThread(() -> callback.accept(r));
    }

    // Play Store Review
    @Override
    public void onComplete(@NonNull Task request) {
        var activity = (Activity) this.activity;
        var reviewManager = (ReviewManager) this.helper;
        var pref = (SettingsStore) this.prefs;
        if (request.isSuccessful()) {
            // Stores the current time under "user_created_time" before launching the flow.
            pref.preferences.putLong("user_created_time", System.currentTimeMillis());
            final var reviewInfo = (ReviewInfo) request.getResult();
            // In-App Review
            reviewManager.launchReviewFlow(activity, reviewInfo);
        }
    }

}
