package ads;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Singleton around Remote Config. onUpdate is the update callback and triggers a fresh fetch.
 */
public final class RemoteConfigManager implements ConfigUpdateListener {

    public static RemoteConfigManager instance;

    public FirebaseRemoteConfig config;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            RemoteConfigManager manager = new RemoteConfigManager();
            manager.configure();
            instance = manager;
        }
        return instance;
    }

    /**
     * Registers the update listener only when no instance exists yet; if getInstance ran first, no
     * listener is added.
     */
    public static void initListener() {
        if (instance == null) {
            RemoteConfigManager manager = new RemoteConfigManager();
            manager.configure();
            manager.config.addOnConfigUpdateListener(manager);
            instance = manager;
        }
    }

    @Override
    public void onUpdate(ConfigUpdate configUpdate) {
        fetchConfig();
    }

    @Override
    public void onError(FirebaseRemoteConfigException error) {

    }

    public void fetchConfig() {
        // The minimum fetch interval set in configure applies.
        config.fetchAndActivate();
    }

    public void configure() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        config = remoteConfig;
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(14400L)
                .build();
        // Settings are applied asynchronously; configure returns without waiting.
        remoteConfig.setConfigSettingsAsync(settings);
    }

}
