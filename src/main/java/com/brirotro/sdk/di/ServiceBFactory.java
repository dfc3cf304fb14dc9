package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import com.brirotro.sdk.api2.ConditionApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory for the named ConditionApi, created by the module from the Retrofit.Builder that
 * providerProvider supplies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class ServiceBFactory implements Factory<ConditionApi> {
  private final AppModule module;

  private final Provider<Retrofit.Builder> providerProvider;

  public ServiceBFactory(AppModule module, Provider<Retrofit.Builder> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public ConditionApi get() {
    // The binding of providerProvider decides which of the named Retrofit.Builder instances this API is built
    // on.
    return provideServiceB(module, providerProvider.get());
  }

  public static ServiceBFactory create(AppModule module, Provider<Retrofit.Builder> providerProvider) {
    return new ServiceBFactory(module, providerProvider);
  }

  public static ConditionApi provideServiceB(AppModule instance, Retrofit.Builder provider) {
    // A null from the module fails at provision time.
    return Preconditions.checkNotNull(instance.provideConditionApi(provider));
  }
}
