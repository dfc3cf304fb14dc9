package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import com.brirotro.sdk.inject.Factory;
import com.brirotro.sdk.inject.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.vvt;

/**
 * Dagger factory for the first named vvt client, which the module builds without any dependencies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class OkHttpClientFactory implements Factory<vvt> {
  private final AppModule module;

  public OkHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public vvt get() {
    return provideOkHttpClient(module);
  }

  public static OkHttpClientFactory create(AppModule module) {
    return new OkHttpClientFactory(module);
  }

  public static vvt provideOkHttpClient(AppModule instance) {
    // A null client fails here, before any vvb is built on top of it.
    return Preconditions.checkNotNull(instance.provideOkHttpClient());
  }
}
