package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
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
  private final AppModule module;

  public OkHttpClientBFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClientB(module);
  }

  public static OkHttpClientBFactory create(AppModule module) {
    return new OkHttpClientBFactory(module);
  }

  public static OkHttpClient provideOkHttpClientB(AppModule instance) {
    // A null client fails here, before any Retrofit.Builder is built on top of it.
    return Preconditions.checkNotNull(instance.provideOkHttpClientB());
  }
}
