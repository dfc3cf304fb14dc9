/*
 * Caches Glide LoadPath objects keyed by three classes. putLoadPath stores a null path as
 * EMPTY_PATH. A null from getLoadPath therefore means nothing was cached yet, while EMPTY_PATH,
 * checked with isEmptyPath, means a lookup was cached as having no path. Lookups reuse one
 * MultiClassKey through keyRef. Writes always allocate a new key, because the map keeps its keys
 * and the reused one is mutated.
 */
package com.brirotro.sdk.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private static final LoadPath<?, ?, ?> EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPaths = new ArrayMap();
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference();

    private MultiClassKey obtainKey(Class<?> cls, Class<?> cls2, Class<?> cls3) {
        // getAndSet(null) hands the spare key to one caller only. A concurrent caller finds null
        // and allocates its own key, so no two lookups mutate the same key.
        MultiClassKey multiClassKey = this.keyRef.getAndSet(null);
        if (multiClassKey == null) {
            multiClassKey = new MultiClassKey();
        }
        multiClassKey.set(cls, cls2, cls3);
        return multiClassKey;
    }

    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> getLoadPath(Class<Data> cls, Class<TResource> cls2, Class<Transcode> cls3) {
        MultiClassKey obtainKey = obtainKey(cls, cls2, cls3);
        LoadPath loadPath;
        synchronized (this.loadPaths) {
            loadPath = this.loadPaths.get(obtainKey);
        }
        // The key is returned for reuse only after the map lookup has finished with it.
        this.keyRef.set(obtainKey);
        return loadPath;
    }

    public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> loadPath) {
        return EMPTY_PATH.equals(loadPath);
    }

    public void putLoadPath(Class<?> cls, Class<?> cls2, Class<?> cls3, @Nullable LoadPath<?, ?, ?> loadPath) {
        synchronized (this.loadPaths) {
            ArrayMap arrayMap = this.loadPaths;
            MultiClassKey multiClassKey = new MultiClassKey(cls, cls2, cls3);
            if (loadPath == null) {
                loadPath = EMPTY_PATH;
            }
            arrayMap.put(multiClassKey, loadPath);
        }
    }
}
