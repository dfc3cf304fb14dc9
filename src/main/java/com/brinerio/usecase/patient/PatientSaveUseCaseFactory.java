/*
 * Supplies PatientSaveUseCase objects to a Dagger graph. The stored Provider of PatientService is
 * asked for a service on every get(), and that service goes to newInstance, which calls the use
 * case constructor. The static create and newInstance methods let code build either the factory or
 * the use case directly, outside a component.
 */
package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Factory;
import com.brirotro.sdk.api3.PatientService;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a PatientSaveUseCase from the injected PatientService
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientSaveUseCaseFactory implements Factory<PatientSaveUseCase> {
    private final Provider<PatientService> patientRepositoryProvider;

    public PatientSaveUseCaseFactory(Provider<PatientService> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    @Override
    public PatientSaveUseCase get() {
        // Builds a new use case per call. Whether the service is shared depends entirely on the
        // provider.
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientSaveUseCaseFactory create(
            Provider<PatientService> patientRepositoryProvider) {
        return new PatientSaveUseCaseFactory(patientRepositoryProvider);
    }

    public static PatientSaveUseCase newInstance(PatientService patientRepository) {
        return new PatientSaveUseCase(patientRepository);
    }
}
