/*
 * Supplies PatientDeleteUseCase objects to a Dagger graph. The factory holds a Provider of
 * PatientService, and each get() asks that provider for a service and hands it to newInstance,
 * which calls the use case constructor. The static create and newInstance methods let code build
 * the factory or the use case directly, without going through the graph.
 */
package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Factory;
import com.brirotro.sdk.api3.PatientService;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a PatientDeleteUseCase from the injected PatientService
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientDeleteUseCaseFactory implements Factory<PatientDeleteUseCase> {
    private final Provider<PatientService> patientRepositoryProvider;

    public PatientDeleteUseCaseFactory(Provider<PatientService> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    @Override
    public PatientDeleteUseCase get() {
        // Builds a new use case on every call. Whether the service inside it is shared depends
        // only on what the provider returns.
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientDeleteUseCaseFactory create(
            Provider<PatientService> patientRepositoryProvider) {
        return new PatientDeleteUseCaseFactory(patientRepositoryProvider);
    }

    public static PatientDeleteUseCase newInstance(PatientService patientRepository) {
        return new PatientDeleteUseCase(patientRepository);
    }
}
