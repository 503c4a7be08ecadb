package com.evnoren.syna;

import android.app.Application;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import ads.ActivityLifecycleTracker;
import ads.AdManager;
import ads.DeviceUtils;
import ads.MediationConfig;
import ads.RemoteConfigManager;

/**
 * The application: opens the settings store, follows the activities for the app-open ad and sets
 * up ads from the bundled mediation config (res/raw/mediation.json).
 */
public class NsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);

        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        // A return from the background to the main screen may show the app-open ad.
        tracker.allowedNames = new ArrayList<>();
        tracker.allowedNames.add(MainActivity.class.getName());
        registerActivityLifecycleCallbacks(tracker);

        RemoteConfigManager.initListener();

        try {
            AdManager.getInstance().initialize(this, new MediationConfig(this, DeviceUtils.readRawResource(R.raw.mediation, this)));
        } catch (Exception e) {
            Log.e("NsApp", "ads not set up", e);
        }
    }
}
