package ads;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

/**
 * Singleton around Remote Config. a() is the update callback and triggers a fresh fetch.
 */
public final class RemoteConfigManager implements y7.b_2 {

    public static RemoteConfigManager instance;

    public y7.e_2 config;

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
            z7.k_2 realtimeHandler = manager.config.i;
            synchronized (realtimeHandler) {
                realtimeHandler.a.add(manager);
                realtimeHandler.a();
            }
            instance = manager;
        }
    }

    @Override
    public void a() {
        fetchConfig();
    }

    @Override
    public void b(final y7.g_2 g_2) {
        
    }

    public void fetchConfig() {
        y7.e_2 config = this.config;
        com.google.firebase.remoteconfig.internal.c_2 fetchHandler = config.e;
        // The interval comes from stored settings, with the handler's default when none is stored.
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", com.google.firebase.remoteconfig.internal.c_2.j);
        // Copied so the fetch-type header is not added to the handler's own map.
        HashMap headers = new HashMap<>(fetchHandler.i);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        Task task = fetchHandler.f.b().continueWithTask(fetchHandler.c, new z7.f_2(fetchHandler, minimumFetchInterval, headers));
        a6.a_2 continuation = new a6.a_2();
        task.onSuccessTask(k7.n_2.INSTANCE, continuation).onSuccessTask(config.b, new j7.a_2(config));
    }

    public void configure() {
        e7.c_2 app = e7.c_2.b();
        app.a();
        y7.e_2 remoteConfig = ((y7.m_2) app.d.a(y7.m_2.class)).c();
        config = remoteConfig;
        y7.j_2.a_2 settingsBuilder = new y7.j_2.a_2();
        int[] intervals = com.google.firebase.remoteconfig.internal.c_2.k;
        settingsBuilder.a = 14400L;
        y7.j_2 settings = new y7.j_2(settingsBuilder);
        // Settings are applied asynchronously on the config executor; configure returns without
        // waiting.
        Tasks.call(remoteConfig.b, new y7.c_2(remoteConfig, settings));
    }

}
