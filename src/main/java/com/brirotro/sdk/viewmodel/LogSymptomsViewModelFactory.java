/*
 * Dagger factory that produces LogSymptomsViewModel from four patient use cases. It keeps one
 * provider per dependency. On each get() it resolves them in declaration order and forwards them
 * through newInstance to the view model constructor. The binding carries empty scope and qualifier
 * metadata, so it is unscoped, and every get() ends in new, giving a fresh view model per request.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.LogSymptomsViewModel;
import com.brinerio.usecase.patient.DeleteEventsUseCase;
import com.brinerio.usecase.patient.PatientSaveUseCase;
import com.brinerio.usecase.patient.PatientSearchUseCase;
import com.brinerio.usecase.patient.AllSupportDetailsUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Builds LogSymptomsViewModel. The names are offset from the types: symptom holds
 * PatientSaveUseCase, log holds PatientSearchUseCase, patient holds AllSupportDetailsUseCase, and
 * session holds DeleteEventsUseCase.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LogSymptomsViewModelFactory implements Factory<LogSymptomsViewModel> {
  private final Provider<PatientSaveUseCase> symptomUseCaseProvider;

  private final Provider<PatientSearchUseCase> logUseCaseProvider;

  private final Provider<AllSupportDetailsUseCase> patientUseCaseProvider;

  private final Provider<DeleteEventsUseCase> sessionUseCaseProvider;

  /**
   * Only stores the providers. None is called here, so construction has no side effects on the use
   * cases.
   */
  public LogSymptomsViewModelFactory(Provider<PatientSaveUseCase> symptomUseCaseProvider,
      Provider<PatientSearchUseCase> logUseCaseProvider,
      Provider<AllSupportDetailsUseCase> patientUseCaseProvider,
      Provider<DeleteEventsUseCase> sessionUseCaseProvider) {
    this.symptomUseCaseProvider = symptomUseCaseProvider;
    this.logUseCaseProvider = logUseCaseProvider;
    this.patientUseCaseProvider = patientUseCaseProvider;
    this.sessionUseCaseProvider = sessionUseCaseProvider;
  }

  public static LogSymptomsViewModelFactory create(
      Provider<PatientSaveUseCase> symptomUseCaseProvider,
      Provider<PatientSearchUseCase> logUseCaseProvider,
      Provider<AllSupportDetailsUseCase> patientUseCaseProvider,
      Provider<DeleteEventsUseCase> sessionUseCaseProvider) {
    return new LogSymptomsViewModelFactory(symptomUseCaseProvider, logUseCaseProvider, patientUseCaseProvider, sessionUseCaseProvider);
  }

  /**
   * Lets a caller build the view model from use cases it already holds. The order must match
   * LogSymptomsViewModel's constructor: save, search, support details, delete events.
   */
  public static LogSymptomsViewModel newInstance(PatientSaveUseCase symptomUseCase,
      PatientSearchUseCase logUseCase, AllSupportDetailsUseCase patientUseCase,
      DeleteEventsUseCase sessionUseCase) {
    return new LogSymptomsViewModel(symptomUseCase, logUseCase, patientUseCase, sessionUseCase);
  }

  @Override
  public LogSymptomsViewModel get() {
    // Asks each of the four providers once, left to right. An exception from any provider stops
    // the later calls and leaves no view model.
    return newInstance(symptomUseCaseProvider.get(), logUseCaseProvider.get(), patientUseCaseProvider.get(), sessionUseCaseProvider.get());
  }
}
