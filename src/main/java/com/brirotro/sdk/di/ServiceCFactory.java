package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import com.brirotro.sdk.api2.PatientApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory for the named PatientApi, created by the module from the Retrofit.Builder that
 * providerProvider supplies.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class ServiceCFactory implements Factory<PatientApi> {
  private final AppModule module;

  private final Provider<Retrofit.Builder> providerProvider;

  public ServiceCFactory(AppModule module, Provider<Retrofit.Builder> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public PatientApi get() {
    // The binding of providerProvider decides which of the named Retrofit.Builder instances this API is built
    // on.
    return provideServiceC(module, providerProvider.get());
  }

  public static ServiceCFactory create(AppModule module, Provider<Retrofit.Builder> providerProvider) {
    return new ServiceCFactory(module, providerProvider);
  }

  public static PatientApi provideServiceC(AppModule instance, Retrofit.Builder provider) {
    // A null from the module fails at provision time.
    return Preconditions.checkNotNull(instance.providePatientApi(provider));
  }
}
