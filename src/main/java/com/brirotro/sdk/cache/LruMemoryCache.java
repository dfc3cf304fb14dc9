/*
 * Glide's LruCache keyed by Key and sized by each Resource's own size, adapted to MemoryCache.
 * put, remove, the sizes and clearMemory come from the base class, trimMemory maps Android trim
 * levels to evictions, and each evicted resource is passed on to the registered listener.
 */
package com.brirotro.sdk.cache;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.brirotro.sdk.resource.Resource;

public class LruMemoryCache extends LruCache<Key, Resource<?>>
    implements MemoryCache {

  private ResourceRemovedListener listener;

  public LruMemoryCache(long size) {
    super(size);
  }

  @Override
  @SuppressLint("InlinedApi")
  public void trimMemory(int level) {
    // Levels 40 and above (TRIM_MEMORY_BACKGROUND, also 60 and 80) empty the cache; 20 (UI_HIDDEN)
    // and 15 (RUNNING_CRITICAL) trim it, e.g. a 64 MB maximum leaves at most 32 MB; 5 and 10 keep
    // everything.
    if (level >= Application.TRIM_MEMORY_BACKGROUND) {
      // App is in the background: drop the whole cache.
      clearMemory();
    } else if (level >= Application.TRIM_MEMORY_UI_HIDDEN
        || level == Application.TRIM_MEMORY_RUNNING_CRITICAL) {
      // UI hidden or memory running critical: evict roughly half of the cache.
      trimToSize(getMaxSize() / 2);
    }
  }

  @Override
  public void setResourceRemovedListener(@NonNull ResourceRemovedListener listener) {
    this.listener = listener;
  }

  @Override
  public int getSize(@Nullable Resource<?> item) {
    if (item == null) {
      return super.getSize(null);
    } else {
      return item.getSize();
    }
  }

  @Override
  public void onItemEvicted(@NonNull Key key, @Nullable Resource<?> item) {
    // Until setResourceRemovedListener is called, evictions go unreported.
    if (listener != null && item != null) {
      listener.onResourceRemoved(item);
    }
  }
}
