/*
 * Caches class lists keyed by three classes under a lock on the map. Like LoadPathCache,
 * getClasses borrows one reusable MultiClassKey from keyRef for the lookup and returns it
 * afterwards, while putClasses stores a new key. clear empties the map, so later lookups return
 * null until putClasses runs again.
 */
package com.brirotro.sdk.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ResourceClassCache {
    private final ArrayMap<MultiClassKey, List<Class<?>>> classCache = new ArrayMap();
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference();

    public void clear() {
        synchronized (this.classCache) {
            this.classCache.clear();
        }
    }

    @Nullable
    public List<Class<?>> getClasses(@NonNull Class<?> cls, @NonNull Class<?> cls2, @NonNull Class<?> cls3) {
        // Taking the key with getAndSet(null) means a concurrent getClasses call builds its own
        // key instead of overwriting this one mid-lookup.
        MultiClassKey multiClassKey = this.keyRef.getAndSet(null);
        if (multiClassKey == null) {
            multiClassKey = new MultiClassKey(cls, cls2, cls3);
        } else {
            multiClassKey.set(cls, cls2, cls3);
        }
        List<Class<?>> list;
        synchronized (this.classCache) {
            list = this.classCache.get(multiClassKey);
        }
        this.keyRef.set(multiClassKey);
        return list;
    }

    public void putClasses(@NonNull Class<?> cls, @NonNull Class<?> cls2, @NonNull Class<?> cls3, @NonNull List<Class<?>> list) {
        synchronized (this.classCache) {
            // A new key is needed here because the map holds onto it, and the shared key is
            // mutated on each lookup.
            this.classCache.put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }
}
