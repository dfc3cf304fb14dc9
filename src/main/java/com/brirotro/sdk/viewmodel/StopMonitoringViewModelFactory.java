/*
 * Dagger factory for StopMonitoringViewModel, fed by three patient use cases. The constructor only
 * records the providers. get() asks each in declared order and passes the results via newInstance
 * to the view model constructor. The empty scope metadata makes the binding unscoped, so each
 * request builds a separate view model.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.StopMonitoringViewModel;
import com.brinerio.usecase.patient.DataSyncCompleteUseCase;
import com.brinerio.usecase.patient.CaseStopMonitoringUseCase;
import com.brinerio.usecase.patient.StopMonitoringReasonsUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StopMonitoringViewModelFactory implements Factory<StopMonitoringViewModel> {
  /**
   * monitoring holds CaseStopMonitoringUseCase and stop holds StopMonitoringReasonsUseCase. The
   * patient provider below supplies DataSyncCompleteUseCase.
   */
  private final Provider<CaseStopMonitoringUseCase> monitoringUseCaseProvider;

  private final Provider<StopMonitoringReasonsUseCase> stopUseCaseProvider;

  private final Provider<DataSyncCompleteUseCase> patientUseCaseProvider;

  public StopMonitoringViewModelFactory(Provider<CaseStopMonitoringUseCase> monitoringUseCaseProvider,
      Provider<StopMonitoringReasonsUseCase> stopUseCaseProvider,
      Provider<DataSyncCompleteUseCase> patientUseCaseProvider) {
    this.monitoringUseCaseProvider = monitoringUseCaseProvider;
    this.stopUseCaseProvider = stopUseCaseProvider;
    this.patientUseCaseProvider = patientUseCaseProvider;
  }

  public static StopMonitoringViewModelFactory create(
      Provider<CaseStopMonitoringUseCase> monitoringUseCaseProvider,
      Provider<StopMonitoringReasonsUseCase> stopUseCaseProvider,
      Provider<DataSyncCompleteUseCase> patientUseCaseProvider) {
    return new StopMonitoringViewModelFactory(monitoringUseCaseProvider, stopUseCaseProvider, patientUseCaseProvider);
  }

  /**
   * Builds the view model from use cases the caller already has. The order must match
   * StopMonitoringViewModel's constructor.
   */
  public static StopMonitoringViewModel newInstance(CaseStopMonitoringUseCase monitoringUseCase,
      StopMonitoringReasonsUseCase stopUseCase, DataSyncCompleteUseCase patientUseCase) {
    return new StopMonitoringViewModel(monitoringUseCase, stopUseCase, patientUseCase);
  }

  @Override
  public StopMonitoringViewModel get() {
    // Resolves the three providers left to right. If an earlier provider throws, the later ones
    // are skipped and no view model is returned.
    return newInstance(monitoringUseCaseProvider.get(), stopUseCaseProvider.get(), patientUseCaseProvider.get());
  }
}
