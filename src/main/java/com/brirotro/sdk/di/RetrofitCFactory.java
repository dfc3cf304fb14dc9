package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import com.brirotro.sdk.inject.Factory;
import com.brirotro.sdk.inject.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.vvt;
import retrofit2.vvr.vvb;

/**
 * Dagger factory for the C-named vvb, which the module builds on the vvt supplied by
 * providerProvider.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class RetrofitCFactory implements Factory<vvb> {
  private final AppModule module;

  private final Provider<vvt> providerProvider;

  public RetrofitCFactory(AppModule module, Provider<vvt> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public vvb get() {
    // The named binding of providerProvider decides which vvt client this instance uses.
    return provideRetrofitC(module, providerProvider.get());
  }

  public static RetrofitCFactory create(AppModule module, Provider<vvt> providerProvider) {
    return new RetrofitCFactory(module, providerProvider);
  }

  public static vvb provideRetrofitC(AppModule instance, vvt provider) {
    // A null from the module fails at provision time.
    return Preconditions.checkNotNull(instance.provideRetrofitC(provider));
  }
}
