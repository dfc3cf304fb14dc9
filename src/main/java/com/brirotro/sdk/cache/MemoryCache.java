/*
 * Contract for a resource cache keyed by Key: callers put, remove, trim and clear, and learn of
 * each resource the cache drops through one ResourceRemovedListener. LruMemoryCache and
 * NullMemoryCache implement it.
 */
package com.brirotro.sdk.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.brirotro.sdk.resource.Resource;

public interface MemoryCache {

    interface ResourceRemovedListener {

        void onResourceRemoved(@NonNull Resource<?> removed);
    }

    void setResourceRemovedListener(@NonNull ResourceRemovedListener listener);

    void trimMemory(int level);

    long getCurrentSize();

    long getMaxSize();

    void clearMemory();

    void setSizeMultiplier(float multiplier);

    @Nullable
    Resource<?> put(@NonNull Key key, @Nullable Resource<?> resource);

    @Nullable
    Resource<?> remove(@NonNull Key key);
}
