package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for the C-named OkHttpClient client, which the module builds without any dependencies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class OkHttpClientCFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public OkHttpClientCFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClientC(module);
  }

  public static OkHttpClientCFactory create(AppModule module) {
    return new OkHttpClientCFactory(module);
  }

  public static OkHttpClient provideOkHttpClientC(AppModule instance) {
    // A null client fails here, before any Retrofit.Builder is built on top of it.
    return Preconditions.checkNotNull(instance.provideOkHttpClientC());
  }
}
