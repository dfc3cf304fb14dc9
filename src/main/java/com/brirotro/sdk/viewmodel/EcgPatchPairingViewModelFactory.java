/*
 * Dagger factory for EcgPatchPairingViewModel, which takes four device use cases. Providers are
 * captured at construction and not called until get(). get() then resolves all four, left to
 * right, and passes them through newInstance to the view model constructor. Because the binding is
 * unscoped and unqualified and get() uses new, each request yields a separate view model.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.EcgPatchPairingViewModel;
import com.brinerio.usecase.device.CaseDevicesUseCase;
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
public final class EcgPatchPairingViewModelFactory implements Factory<EcgPatchPairingViewModel> {
  /**
   * Names and types differ: pairing holds ValidateDeviceUseCase, scan holds PairDeviceUseCase,
   * connect holds ValidateDevicePatchUseCase and device holds CaseDevicesUseCase. Keep this
   * mapping in mind when reading the argument order below.
   */
  private final Provider<ValidateDeviceUseCase> pairingUseCaseProvider;

  private final Provider<PairDeviceUseCase> scanUseCaseProvider;

  private final Provider<ValidateDevicePatchUseCase> connectUseCaseProvider;

  private final Provider<CaseDevicesUseCase> deviceUseCaseProvider;

  public EcgPatchPairingViewModelFactory(Provider<ValidateDeviceUseCase> pairingUseCaseProvider,
      Provider<PairDeviceUseCase> scanUseCaseProvider,
      Provider<ValidateDevicePatchUseCase> connectUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider) {
    this.pairingUseCaseProvider = pairingUseCaseProvider;
    this.scanUseCaseProvider = scanUseCaseProvider;
    this.connectUseCaseProvider = connectUseCaseProvider;
    this.deviceUseCaseProvider = deviceUseCaseProvider;
  }

  public static EcgPatchPairingViewModelFactory create(
      Provider<ValidateDeviceUseCase> pairingUseCaseProvider,
      Provider<PairDeviceUseCase> scanUseCaseProvider,
      Provider<ValidateDevicePatchUseCase> connectUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider) {
    return new EcgPatchPairingViewModelFactory(pairingUseCaseProvider, scanUseCaseProvider, connectUseCaseProvider, deviceUseCaseProvider);
  }

  public static EcgPatchPairingViewModel newInstance(ValidateDeviceUseCase pairingUseCase,
      PairDeviceUseCase scanUseCase, ValidateDevicePatchUseCase connectUseCase,
      CaseDevicesUseCase deviceUseCase) {
    return new EcgPatchPairingViewModel(pairingUseCase, scanUseCase, connectUseCase, deviceUseCase);
  }

  @Override
  public EcgPatchPairingViewModel get() {
    // Java evaluates the arguments left to right, so if a provider throws, the later providers are
    // never called and no view model is built.
    return newInstance(pairingUseCaseProvider.get(), scanUseCaseProvider.get(), connectUseCaseProvider.get(), deviceUseCaseProvider.get());
  }
}
