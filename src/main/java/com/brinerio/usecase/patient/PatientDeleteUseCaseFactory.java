package com.brinerio.usecase.patient;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import com.brirotro.sdk.di.Factory;
import com.brirotro.sdk.repository.PatientRepository;

import javax.inject.Provider;

/**
 * Generated Dagger factory that builds a PatientDeleteUseCase from the injected PatientRepository
 * provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientDeleteUseCaseFactory implements Factory<PatientDeleteUseCase> {
    private final Provider<PatientRepository> patientRepositoryProvider;

    public PatientDeleteUseCaseFactory(Provider<PatientRepository> patientRepositoryProvider) {
        this.patientRepositoryProvider = patientRepositoryProvider;
    }

    /**
     * Each call asks the provider again, so the repository's lifetime follows its binding's scope.
     */
    @Override
    public PatientDeleteUseCase get() {
        return newInstance(patientRepositoryProvider.get());
    }

    public static PatientDeleteUseCaseFactory create(
            Provider<PatientRepository> patientRepositoryProvider) {
        return new PatientDeleteUseCaseFactory(patientRepositoryProvider);
    }

    /**
     * Static entry point so generated components can build the use case without a factory
     * instance.
     */
    public static PatientDeleteUseCase newInstance(PatientRepository patientRepository) {
        return new PatientDeleteUseCase(patientRepository);
    }
}
