package com.evnoren.syna.data;

import com.tencent.mmkv.MMKV;

/**
 * The app's settings: one MMKV store, opened once MMKV.initialize has run (NsApp).
 */
public final class SettingsStore {
    private static SettingsStore instance;

    public final MMKV preferences;

    private SettingsStore(MMKV preferences) {
        this.preferences = preferences;
    }

    public static synchronized SettingsStore getInstance() {
        MMKV mmkv = MMKV.defaultMMKV();
        if (instance == null || instance.preferences != mmkv) {
            instance = new SettingsStore(mmkv);
        }
        return instance;
    }
}
