/*
 * Dagger factory that builds ReplaceDeviceViewModel from a device replacement use case, a
 * data-sync use case and a case-devices use case. The providers are stored at construction. get()
 * resolves all three in order and hands them through newInstance to the view model constructor.
 * Unscoped and unqualified, it returns a fresh view model per call.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.ReplaceDeviceViewModel;
import com.brinerio.usecase.device.CaseDevicesUseCase;
import com.brinerio.usecase.device.ReplaceDeviceUseCase;
import com.brinerio.usecase.patient.DataSyncCompleteUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ReplaceDeviceViewModelFactory implements Factory<ReplaceDeviceViewModel> {
  private final Provider<ReplaceDeviceUseCase> replaceUseCaseProvider;

  /**
   * Named patient, but it supplies DataSyncCompleteUseCase.
   */
  private final Provider<DataSyncCompleteUseCase> patientUseCaseProvider;

  private final Provider<CaseDevicesUseCase> deviceUseCaseProvider;

  public ReplaceDeviceViewModelFactory(Provider<ReplaceDeviceUseCase> replaceUseCaseProvider,
      Provider<DataSyncCompleteUseCase> patientUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider) {
    this.replaceUseCaseProvider = replaceUseCaseProvider;
    this.patientUseCaseProvider = patientUseCaseProvider;
    this.deviceUseCaseProvider = deviceUseCaseProvider;
  }

  public static ReplaceDeviceViewModelFactory create(
      Provider<ReplaceDeviceUseCase> replaceUseCaseProvider,
      Provider<DataSyncCompleteUseCase> patientUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider) {
    return new ReplaceDeviceViewModelFactory(replaceUseCaseProvider, patientUseCaseProvider, deviceUseCaseProvider);
  }

  /**
   * Forwards ready-made use cases unchanged. The positions must match ReplaceDeviceViewModel's
   * constructor.
   */
  public static ReplaceDeviceViewModel newInstance(ReplaceDeviceUseCase replaceUseCase,
      DataSyncCompleteUseCase patientUseCase, CaseDevicesUseCase deviceUseCase) {
    return new ReplaceDeviceViewModel(replaceUseCase, patientUseCase, deviceUseCase);
  }

  @Override
  public ReplaceDeviceViewModel get() {
    // Three provider calls, evaluated left to right. One failing stops the rest, and no view model
    // results.
    return newInstance(replaceUseCaseProvider.get(), patientUseCaseProvider.get(), deviceUseCaseProvider.get());
  }
}
