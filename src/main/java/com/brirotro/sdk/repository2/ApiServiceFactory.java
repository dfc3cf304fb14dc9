/*
 * Dagger factory that supplies a PageContentRepository. get asks the provider for a PageContentApi
 * and passes it to newInstance, so each call builds a new repository. create wraps a provider for
 * the generated graph, and newInstance can also be called directly with an api.
 */
package com.brirotro.sdk.repository2;

import com.brirotro.sdk.api2.PageContentApi;
import dagger.internal.Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ApiServiceFactory implements Factory<PageContentRepository> {
  /**
   * Resolved on every get call, not at construction.
   */
  private final Provider<PageContentApi> apiServiceProvider;

  public ApiServiceFactory(Provider<PageContentApi> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PageContentRepository get() {
    return newInstance(apiServiceProvider.get());
  }

  public static ApiServiceFactory create(Provider<PageContentApi> apiServiceProvider) {
    return new ApiServiceFactory(apiServiceProvider);
  }

  public static PageContentRepository newInstance(PageContentApi apiService) {
    return new PageContentRepository(apiService);
  }
}
