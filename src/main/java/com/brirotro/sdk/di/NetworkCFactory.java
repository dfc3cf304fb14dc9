/*
 * Wires a DeviceSource for the graph. get() pulls a PatientDeviceRepository from its Provider and
 * passes it to NetworkModule.provideDeviceSource through the static provideNetworkC. The module
 * and provider are fixed at construction. Every get() therefore uses the same module but takes
 * whatever repository the provider returns at that moment.
 */
package com.brirotro.sdk.di;

import com.velvinex.life.common.di.NetworkModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.brirotro.sdk.repository2.PatientDeviceRepository;
import com.brirotro.sdk.api3.DeviceSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkCFactory implements Factory<DeviceSource> {
  private final NetworkModule module;

  private final Provider<PatientDeviceRepository> providerProvider;

  public NetworkCFactory(NetworkModule module,
      Provider<PatientDeviceRepository> providerProvider) {
    this.module = module;
    this.providerProvider = providerProvider;
  }

  @Override
  public DeviceSource get() {
    return provideNetworkC(module, providerProvider.get());
  }

  public static NetworkCFactory create(NetworkModule module,
      Provider<PatientDeviceRepository> providerProvider) {
    return new NetworkCFactory(module, providerProvider);
  }

  public static DeviceSource provideNetworkC(NetworkModule instance, PatientDeviceRepository provider) {
    // Null from the module throws here rather than reaching callers.
    return Preconditions.checkNotNull(instance.provideDeviceSource(provider));
  }
}
