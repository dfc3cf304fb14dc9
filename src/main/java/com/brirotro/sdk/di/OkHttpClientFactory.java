package com.brirotro.sdk.di;

import com.velvinex.life.common.di.NetworkModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for the first named OkHttpClient client, which the module builds without any dependencies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public OkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static OkHttpClientFactory create(NetworkModule module) {
    return new OkHttpClientFactory(module);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance) {
    // A null client fails here, before any Retrofit.Builder is built on top of it.
    return Preconditions.checkNotNull(instance.provideOkHttpClient());
  }
}
