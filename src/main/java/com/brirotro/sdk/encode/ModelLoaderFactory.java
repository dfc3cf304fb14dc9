package com.brirotro.sdk.encode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Produces ModelLoader instances that turn models of type T into data of type Y. teardown releases
 * whatever the factory itself holds.
 */
public interface ModelLoaderFactory<T, Y> {
  /**
   * Creates a new {@link ModelLoader}, using the given {@link MultiModelLoaderFactory}
   * for its dependencies.
   *
   * @param multiFactory The factory that supplies the new loader's dependencies.
   * @return A new {@link ModelLoader}.
   */
  @NonNull
  ModelLoader<T, Y> build(@NonNull MultiModelLoaderFactory multiFactory);

  /**
   * Allows the factory to clean up any relevant resources.
   */
  void teardown();
}
