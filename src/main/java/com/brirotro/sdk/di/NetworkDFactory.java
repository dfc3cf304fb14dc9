/*
 * Supplies a VisitSource built by AppModule around a VisitRepository. get() resolves the
 * repository, then delegates to provideNetworkD, which rejects a null result with
 * NullPointerException.
 */
package com.brirotro.sdk.di;

import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.repository2.VisitRepository;
import com.brirotro.sdk.source.VisitSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkDFactory implements Factory<VisitSource> {
  private final AppModule module;

  /**
   * A Provider rather than a direct repository, so the repository is only obtained when a
   * VisitSource is requested.
   */
  private final Provider<VisitRepository> providerProvider;

  public NetworkDFactory(AppModule module,
      Provider<VisitRepository> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public VisitSource get() {
    return provideNetworkD(module, providerProvider.get());
  }

  public static NetworkDFactory create(AppModule module,
      Provider<VisitRepository> providerProvider) {
    return new NetworkDFactory(module, providerProvider);
  }

  public static VisitSource provideNetworkD(AppModule instance, VisitRepository provider) {
    // The module method must return non-null; a null here stops injection of the class that
    // depends on it.
    return Preconditions.checkNotNull(instance.provideVisitSource(provider));
  }
}
