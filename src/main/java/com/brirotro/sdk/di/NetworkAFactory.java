/*
 * Builds a PageContentSource by handing a PageContentRepository to NetworkModule. get() first
 * resolves the repository through its Provider. It then passes the repository to the static
 * provideNetworkA, which the component can also call directly with a repository it already holds.
 * A null result from the module fails at once.
 */
package com.brirotro.sdk.di;

import com.velvinex.life.common.di.NetworkModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.repository2.PageContentRepository;
import com.brirotro.sdk.api3.PageContentSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkAFactory implements Factory<PageContentSource> {
  private final NetworkModule module;

  /**
   * Held as a Provider, so the repository is resolved only when get() runs.
   */
  private final Provider<PageContentRepository> providerProvider;

  public NetworkAFactory(NetworkModule module,
      Provider<PageContentRepository> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public PageContentSource get() {
    return provideNetworkA(module, providerProvider.get());
  }

  public static NetworkAFactory create(NetworkModule module,
      Provider<PageContentRepository> providerProvider) {
    return new NetworkAFactory(module, providerProvider);
  }

  public static PageContentSource provideNetworkA(NetworkModule instance,
      PageContentRepository provider) {
    return Preconditions.checkNotNull(instance.providePageContentSource(provider));
  }
}
