/*
 * Dagger factory for PatientDeviceRepository. Each get fetches a PatientApi from the provider and
 * builds a new repository from it through newInstance. newInstance also works on its own, without
 * a provider.
 */
package com.brirotro.sdk.repository2;

import com.brirotro.sdk.api2.PatientApi;
import dagger.internal.Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class PatientServiceFactory implements Factory<PatientDeviceRepository> {
  /**
   * Read only inside get, so the api is resolved for each request.
   */
  private final Provider<PatientApi> provider;

  public PatientServiceFactory(Provider<PatientApi> provider) {
    this.provider = provider;
  }

  @Override
  public PatientDeviceRepository get() {
    return newInstance(provider.get());
  }

  public static PatientServiceFactory create(Provider<PatientApi> provider) {
    return new PatientServiceFactory(provider);
  }

  public static PatientDeviceRepository newInstance(PatientApi patientApi) {
    return new PatientDeviceRepository(patientApi);
  }
}
