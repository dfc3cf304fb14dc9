/*
 * MemoryCache that keeps nothing: put hands a non-null resource straight back to the listener as
 * removed and returns null, the sizes read zero, remove finds nothing, and trimming or clearing
 * does nothing.
 */
package com.brirotro.sdk.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.brirotro.sdk.resource.Resource;

public class NullMemoryCache implements MemoryCache {

  private ResourceRemovedListener listener;

  @Nullable
  @Override
  public Resource<?> put(@NonNull Key key, @Nullable Resource<?> resource) {
    // setResourceRemovedListener must be called before any non-null put; otherwise listener is
    // null and this throws NullPointerException.
    if (resource != null) {
      this.listener.onResourceRemoved(resource);
    }

    return null;
  }

  @Override
  public void setResourceRemovedListener(@NonNull ResourceRemovedListener listener) {
    this.listener = listener;
  }

  @Override
  public void trimMemory(int level) {

  }

  @Override
  public long getCurrentSize() {
    return 0;
  }

  @Override
  public long getMaxSize() {
    return 0;
  }

  @Override
  public void clearMemory() {

  }

  @Override
  public void setSizeMultiplier(float multiplier) {

  }

  @Nullable
  @Override
  public Resource<?> remove(@NonNull Key key) {
    return null;
  }
}
