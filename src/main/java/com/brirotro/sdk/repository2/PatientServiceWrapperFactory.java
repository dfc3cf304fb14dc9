/*
 * Dagger factory for PatientRepositoryImpl. get pulls a PatientApi from the provider and hands it
 * to newInstance, producing a new repository on every call. create and newInstance give the same
 * result without calling the constructor directly.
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
public final class PatientServiceWrapperFactory implements Factory<PatientRepositoryImpl> {
  private final Provider<PatientApi> provider;

  public PatientServiceWrapperFactory(Provider<PatientApi> provider) {
    this.provider = provider;
  }

  @Override
  public PatientRepositoryImpl get() {
    return newInstance(provider.get());
  }

  public static PatientServiceWrapperFactory create(Provider<PatientApi> provider) {
    return new PatientServiceWrapperFactory(provider);
  }

  public static PatientRepositoryImpl newInstance(PatientApi patientApi) {
    return new PatientRepositoryImpl(patientApi);
  }
}
