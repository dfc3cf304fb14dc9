/*
 * Dagger factory that assembles EcgViewModel from five device use cases. Each provider is stored
 * by the constructor. On every get(), each provider is asked once, in declaration order, and
 * newInstance forwards the results to the view model constructor. The empty scope metadata makes
 * this an unscoped binding, so callers receive a new view model each time.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.EcgViewModel;
import com.brinerio.usecase.device.MonitoringDeviceUseCase;
import com.brinerio.usecase.device.LivestreamDeviceUseCase;
import com.brinerio.usecase.device.PairDeviceUseCase;
import com.brinerio.usecase.device.ValidateDevicePatchUseCase;
import com.brinerio.usecase.device.ValidateDeviceUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class EcgViewModelFactory implements Factory<EcgViewModel> {
  /**
   * The name prefixes do not match the types: recording holds ValidateDeviceUseCase, device holds
   * PairDeviceUseCase, stream holds LivestreamDeviceUseCase, alarm holds MonitoringDeviceUseCase
   * and data holds ValidateDevicePatchUseCase.
   */
  private final Provider<ValidateDeviceUseCase> recordingUseCaseProvider;

  private final Provider<PairDeviceUseCase> deviceUseCaseProvider;

  private final Provider<LivestreamDeviceUseCase> streamUseCaseProvider;

  private final Provider<MonitoringDeviceUseCase> alarmUseCaseProvider;

  private final Provider<ValidateDevicePatchUseCase> dataUseCaseProvider;

  public EcgViewModelFactory(Provider<ValidateDeviceUseCase> recordingUseCaseProvider,
      Provider<PairDeviceUseCase> deviceUseCaseProvider,
      Provider<LivestreamDeviceUseCase> streamUseCaseProvider,
      Provider<MonitoringDeviceUseCase> alarmUseCaseProvider,
      Provider<ValidateDevicePatchUseCase> dataUseCaseProvider) {
    this.recordingUseCaseProvider = recordingUseCaseProvider;
    this.deviceUseCaseProvider = deviceUseCaseProvider;
    this.streamUseCaseProvider = streamUseCaseProvider;
    this.alarmUseCaseProvider = alarmUseCaseProvider;
    this.dataUseCaseProvider = dataUseCaseProvider;
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static EcgViewModelFactory create(
      Provider<ValidateDeviceUseCase> recordingUseCaseProvider,
      Provider<PairDeviceUseCase> deviceUseCaseProvider,
      Provider<LivestreamDeviceUseCase> streamUseCaseProvider,
      Provider<MonitoringDeviceUseCase> alarmUseCaseProvider,
      Provider<ValidateDevicePatchUseCase> dataUseCaseProvider) {
    return new EcgViewModelFactory(recordingUseCaseProvider, deviceUseCaseProvider, streamUseCaseProvider, alarmUseCaseProvider, dataUseCaseProvider);
  }

  /**
   * Builds the view model from already resolved use cases. Argument positions must line up with
   * EcgViewModel's constructor.
   */
  public static EcgViewModel newInstance(ValidateDeviceUseCase recordingUseCase,
      PairDeviceUseCase deviceUseCase, LivestreamDeviceUseCase streamUseCase,
      MonitoringDeviceUseCase alarmUseCase, ValidateDevicePatchUseCase dataUseCase) {
    return new EcgViewModel(recordingUseCase, deviceUseCase, streamUseCase, alarmUseCase, dataUseCase);
  }

  @Override
  public EcgViewModel get() {
    // Calls the five providers left to right. A failure in one stops the later calls, and no view
    // model is created.
    return newInstance(recordingUseCaseProvider.get(), deviceUseCaseProvider.get(), streamUseCaseProvider.get(), alarmUseCaseProvider.get(), dataUseCaseProvider.get());
  }
}
