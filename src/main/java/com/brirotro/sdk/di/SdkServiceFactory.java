/*
 * Provides the SdkService by passing an SdkServiceConfig, resolved from its Provider, to
 * SdkModule.provideSdkService. Unlike the network factories, the module type here lives in this
 * same package. The config is read on each get(), so the service is built from whatever config the
 * provider supplies at that call.
 */
package com.brirotro.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.service.SdkService;
import com.brirotro.sdk.service.SdkServiceConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkServiceFactory implements Factory<SdkService> {
  private final SdkModule module;

  private final Provider<SdkServiceConfig> providerProvider;

  public SdkServiceFactory(SdkModule module, Provider<SdkServiceConfig> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public SdkService get() {
    return provideSdkService(module, providerProvider.get());
  }

  public static SdkServiceFactory create(SdkModule module, Provider<SdkServiceConfig> providerProvider) {
    return new SdkServiceFactory(module, providerProvider);
  }

  public static SdkService provideSdkService(SdkModule instance, SdkServiceConfig provider) {
    // Rejects a null SdkService with NullPointerException.
    return Preconditions.checkNotNull(instance.provideSdkService(provider));
  }
}
