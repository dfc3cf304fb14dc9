package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import com.brirotro.sdk.di.Factory;
import com.brirotro.sdk.repository.PatientRepository;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a PatientUpdateUseCase from the injected PatientRepository
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientUpdateUseCaseFactory implements Factory<PatientUpdateUseCase> {
    private final Provider<PatientRepository> patientRepositoryProvider;

    public PatientUpdateUseCaseFactory(Provider<PatientRepository> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    /**
     * Each call asks the provider again, so the repository's lifetime follows its binding's scope.
     */
    @Override
    public PatientUpdateUseCase get() {
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientUpdateUseCaseFactory create(
            Provider<PatientRepository> patientRepositoryProvider) {
        return new PatientUpdateUseCaseFactory(patientRepositoryProvider);
    }

    /**
     * Static entry point so generated components can build the use case without a factory
     * instance.
     */
    public static PatientUpdateUseCase newInstance(PatientRepository patientRepository) {
        return new PatientUpdateUseCase(patientRepository);
    }
}
