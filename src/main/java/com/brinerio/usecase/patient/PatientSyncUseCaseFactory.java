/*
 * Supplies FetchCustomerUseCase objects to a Dagger graph. It holds a Provider of PatientService,
 * and on each get() it asks that provider for a service and gives it to newInstance, which calls
 * the use case constructor. The static create and newInstance methods allow building the factory
 * or the use case directly, without a component.
 */
package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Factory;
import com.brirotro.sdk.api3.PatientService;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a FetchCustomerUseCase from the injected PatientService
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientSyncUseCaseFactory implements Factory<FetchCustomerUseCase> {
    private final Provider<PatientService> patientRepositoryProvider;

    public PatientSyncUseCaseFactory(Provider<PatientService> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    @Override
    public FetchCustomerUseCase get() {
        // Creates a new use case on each call. Whether the service is shared depends only on the
        // provider.
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientSyncUseCaseFactory create(
            Provider<PatientService> patientRepositoryProvider) {
        return new PatientSyncUseCaseFactory(patientRepositoryProvider);
    }

    public static FetchCustomerUseCase newInstance(PatientService patientRepository) {
        return new FetchCustomerUseCase(patientRepository);
    }
}
