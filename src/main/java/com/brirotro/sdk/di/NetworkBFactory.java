/*
 * Produces a ConditionSource from AppModule, giving it the ConditionRepository that its Provider
 * yields. The static create and provideNetworkB methods let the component either keep a factory or
 * call the module directly. Both paths go through provideNetworkB, so the null check is applied
 * either way.
 */
package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.repository2.ConditionRepository;
import com.brirotro.sdk.api3.ConditionSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkBFactory implements Factory<ConditionSource> {
  private final AppModule module;

  private final Provider<ConditionRepository> providerProvider;

  public NetworkBFactory(AppModule module,
      Provider<ConditionRepository> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public ConditionSource get() {
    // The repository is resolved first, so a Provider failure surfaces before the module is
    // called.
    return provideNetworkB(module, providerProvider.get());
  }

  public static NetworkBFactory create(AppModule module,
      Provider<ConditionRepository> providerProvider) {
    return new NetworkBFactory(module, providerProvider);
  }

  public static ConditionSource provideNetworkB(AppModule instance,
      ConditionRepository provider) {
    // A null ConditionSource throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(instance.provideConditionSource(provider));
  }
}
