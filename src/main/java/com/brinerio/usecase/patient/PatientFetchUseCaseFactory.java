/*
 * Supplies GetActiveCaseUseCase objects to a Dagger graph. It keeps a Provider of PatientService,
 * and get() pulls one service from it and passes it to newInstance, which runs the use case
 * constructor. The static create and newInstance methods let callers build the factory or the use
 * case by hand when no component is involved.
 */
package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Factory;
import com.brirotro.sdk.api3.PatientService;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a GetActiveCaseUseCase from the injected PatientService
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientFetchUseCaseFactory implements Factory<GetActiveCaseUseCase> {
    private final Provider<PatientService> patientRepositoryProvider;

    public PatientFetchUseCaseFactory(Provider<PatientService> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    @Override
    public GetActiveCaseUseCase get() {
        // Each call yields a fresh use case. Any sharing of the service comes from the provider,
        // not from this factory.
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientFetchUseCaseFactory create(
            Provider<PatientService> patientRepositoryProvider) {
        return new PatientFetchUseCaseFactory(patientRepositoryProvider);
    }

    public static GetActiveCaseUseCase newInstance(PatientService patientRepository) {
        return new GetActiveCaseUseCase(patientRepository);
    }
}
