package storage;

import com.tencent.mmkv.MMKV;

/**
 * The store of the ad limiters: one MMKV instance shared by every AdManager.AdLimiter.
 */
public final class KeyValueStore {
    public static KeyValueStore instance;

    public final MMKV mmkv;

    public KeyValueStore() {
        this.mmkv = MMKV.defaultMMKV();
    }

    /** How often the placement under this key was counted in its current window. */
    public int getLimitCount(String key) {
        return mmkv.decodeInt(key.concat("_limit_count"), 0);
    }
}
