/*
 * Dagger Factory that supplies PastMonitorDataUseCase instances. create stores a
 * Provider<PatientService>, and each get() pulls a PatientService from that provider and passes it
 * to newInstance, which calls the use case constructor. Nothing here caches a result, so every
 * get() builds a new use case. Callers that already hold a PatientService can call newInstance
 * directly without a provider.
 */
package com.brirotro.sdk.ui;

import com.velvinex.life.home.menu.PastMonitorDataUseCase;
import com.brirotro.sdk.api3.PatientService;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MenuFactory implements Factory<PastMonitorDataUseCase> {
    private final Provider<PatientService> patientServiceProvider;

    public MenuFactory(Provider<PatientService> provider) {
        patientServiceProvider = provider;
    }

    public static MenuFactory create(Provider<PatientService> provider) {
        return new MenuFactory(provider);
    }

    public static PastMonitorDataUseCase newInstance(PatientService patientService) {
        return new PastMonitorDataUseCase(patientService);
    }

    @Override
    public PastMonitorDataUseCase get() {
        return newInstance(this.patientServiceProvider.get());
    }
}
