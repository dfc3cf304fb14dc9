package com.brirotro.sdk.di;

import com.velvinex.life.common.di.NetworkModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for the B-named OkHttpClient client, which the module builds without any dependencies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class OkHttpClientBFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public OkHttpClientBFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClientB(module);
  }

  public static OkHttpClientBFactory create(NetworkModule module) {
    return new OkHttpClientBFactory(module);
  }

  public static OkHttpClient provideOkHttpClientB(NetworkModule instance) {
    // A null client fails here, before any Retrofit.Builder is built on top of it.
    return Preconditions.checkNotNull(instance.provideOkHttpClientB());
  }
}
