/*
 * Creates an AlertSource through AppModule from an AlertRepository obtained on demand.
 * Construction only stores the module and the provider. No work happens until get(), which
 * resolves the repository and passes it through provideNetworkE.
 */
package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.repository2.AlertRepository;
import com.brirotro.sdk.source.AlertSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkEFactory implements Factory<AlertSource> {
  private final AppModule module;

  private final Provider<AlertRepository> providerProvider;

  public NetworkEFactory(AppModule module, Provider<AlertRepository> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public AlertSource get() {
    // Each call repeats the lookup and the module call, so any reuse of one AlertSource has to
    // come from the caller, not this class.
    return provideNetworkE(module, providerProvider.get());
  }

  public static NetworkEFactory create(AppModule module,
      Provider<AlertRepository> providerProvider) {
    return new NetworkEFactory(module, providerProvider);
  }

  public static AlertSource provideNetworkE(AppModule instance, AlertRepository provider) {
    // Null results throw NullPointerException.
    return Preconditions.checkNotNull(instance.provideAlertSource(provider));
  }
}
