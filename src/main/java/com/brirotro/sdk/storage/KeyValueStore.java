package com.brirotro.sdk.storage;

import com.brirotro.sdk.open.VivaLINKMMKV;

/**
 * String values by key in the SDK's MMKV store.
 */
public class KeyValueStore {

    /**
     * An eager singleton; every caller shares MMKV's default store.
     */
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        // Storing null removes the key, so a later get returns null.
        if (value == null) {
            remove(key);
        } else {
            VivaLINKMMKV.defaultMMKV().encode(key, value);
        }
    }

    /**
     * @return the stored value as type (values are strings), or null when the key is absent
     */
    public <T> T get(Class<T> type, String key) {
        // type must be String or a supertype of it. Any other class throws ClassCastException once
        // the key holds a value.
        return type.cast(VivaLINKMMKV.defaultMMKV().decodeString(key, null));
    }

    public void remove(String key) {
        VivaLINKMMKV.defaultMMKV().removeValueForKey(key);
    }
}
