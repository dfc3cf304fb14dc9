package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Dagger factory for the C-named Retrofit.Builder, which the module builds on the OkHttpClient supplied by
 * providerProvider.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class RetrofitCFactory implements Factory<Retrofit.Builder> {
  private final AppModule module;

  private final Provider<OkHttpClient> providerProvider;

  public RetrofitCFactory(AppModule module, Provider<OkHttpClient> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // The named binding of providerProvider decides which OkHttpClient this instance uses.
    return provideRetrofitC(module, providerProvider.get());
  }

  public static RetrofitCFactory create(AppModule module, Provider<OkHttpClient> providerProvider) {
    return new RetrofitCFactory(module, providerProvider);
  }

  public static Retrofit.Builder provideRetrofitC(AppModule instance, OkHttpClient provider) {
    // A null from the module fails at provision time.
    return Preconditions.checkNotNull(instance.provideRetrofitC(provider));
  }
}
