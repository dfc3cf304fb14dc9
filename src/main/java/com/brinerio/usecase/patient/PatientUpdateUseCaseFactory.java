/*
 * Supplies PatientUpdateUseCase objects to a Dagger graph. The stored Provider of PatientService
 * yields a service on every get(), and newInstance passes that service to the use case
 * constructor. The static create and newInstance methods let callers build the factory or the use
 * case themselves when no graph is available.
 */
package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Factory;
import com.brirotro.sdk.api3.PatientService;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a PatientUpdateUseCase from the injected PatientService
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientUpdateUseCaseFactory implements Factory<PatientUpdateUseCase> {
    private final Provider<PatientService> patientRepositoryProvider;

    public PatientUpdateUseCaseFactory(Provider<PatientService> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    @Override
    public PatientUpdateUseCase get() {
        // Each call produces a new use case. Sharing of the service is decided by the provider,
        // not here.
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientUpdateUseCaseFactory create(
            Provider<PatientService> patientRepositoryProvider) {
        return new PatientUpdateUseCaseFactory(patientRepositoryProvider);
    }

    public static PatientUpdateUseCase newInstance(PatientService patientRepository) {
        return new PatientUpdateUseCase(patientRepository);
    }
}
