/*
 * Dagger factory for HomeScreenViewModel, the widest of these factories, with twelve use-case
 * dependencies. The constructor and create only keep the providers, so no use case is resolved
 * until get(). get() calls every provider once, in the declared order, and passes the twelve
 * results through newInstance to the view model constructor. The empty scope and qualifier
 * metadata mean the binding is unscoped and unqualified, and because get() ends in new, each call
 * returns a distinct view model. One dependency comes from the app's home menu package rather than
 * the shared use-case packages.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.home.menu.PastMonitorDataUseCase;
import com.velvinex.life.viewmodel.HomeScreenViewModel;
import com.brinerio.usecase.device.CreateDeviceUseCase;
import com.brinerio.usecase.device.DevicesUseCase;
import com.brinerio.usecase.device.ConditionDevicesUseCase;
import com.brinerio.usecase.device.CaseDevicesUseCase;
import com.brinerio.usecase.patient.CreateActiveCaseUseCase;
import com.brinerio.usecase.patient.CustomerUseCase;
import com.brinerio.usecase.patient.FetchCustomerUseCase;
import com.brinerio.usecase.patient.GetActiveCaseUseCase;
import com.brinerio.usecase.patient.PastMonitoringsUseCase;
import com.brinerio.usecase.patient.PatientCasesUseCase;
import com.brinerio.usecase.patient.PatientUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HomeScreenViewModelFactory implements Factory<HomeScreenViewModel> {
  /**
   * The field prefixes do not follow the types. For example, session holds DevicesUseCase,
   * deviceList holds CreateDeviceUseCase, vitals holds CreateActiveCaseUseCase, log holds
   * GetActiveCaseUseCase, status holds ConditionDevicesUseCase, pairing holds
   * PastMonitoringsUseCase and reminder holds PatientCasesUseCase.
   */
  private final Provider<DevicesUseCase> sessionUseCaseProvider;

  private final Provider<CustomerUseCase> profileUseCaseProvider;

  private final Provider<PatientUseCase> patientUseCaseProvider;

  private final Provider<CreateDeviceUseCase> deviceListUseCaseProvider;

  private final Provider<CaseDevicesUseCase> deviceUseCaseProvider;

  private final Provider<CreateActiveCaseUseCase> vitalsUseCaseProvider;

  private final Provider<GetActiveCaseUseCase> logUseCaseProvider;

  private final Provider<FetchCustomerUseCase> clinicalUseCaseProvider;

  private final Provider<ConditionDevicesUseCase> statusUseCaseProvider;

  private final Provider<PastMonitoringsUseCase> pairingUseCaseProvider;

  /**
   * Unlike its neighbours, this provider is named without "UseCase". It supplies
   * PastMonitorDataUseCase, which is imported from the app's home menu package, not from the
   * shared use-case packages.
   */
  private final Provider<PastMonitorDataUseCase> menuProvider;

  private final Provider<PatientCasesUseCase> reminderUseCaseProvider;

  /**
   * Stores all twelve providers without calling any of them. Building the factory therefore
   * creates no use cases.
   */
  public HomeScreenViewModelFactory(Provider<DevicesUseCase> sessionUseCaseProvider,
      Provider<CustomerUseCase> profileUseCaseProvider,
      Provider<PatientUseCase> patientUseCaseProvider,
      Provider<CreateDeviceUseCase> deviceListUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider,
      Provider<CreateActiveCaseUseCase> vitalsUseCaseProvider,
      Provider<GetActiveCaseUseCase> logUseCaseProvider,
      Provider<FetchCustomerUseCase> clinicalUseCaseProvider,
      Provider<ConditionDevicesUseCase> statusUseCaseProvider,
      Provider<PastMonitoringsUseCase> pairingUseCaseProvider,
      Provider<PastMonitorDataUseCase> menuProvider,
      Provider<PatientCasesUseCase> reminderUseCaseProvider) {
    this.sessionUseCaseProvider = sessionUseCaseProvider;
    this.profileUseCaseProvider = profileUseCaseProvider;
    this.patientUseCaseProvider = patientUseCaseProvider;
    this.deviceListUseCaseProvider = deviceListUseCaseProvider;
    this.deviceUseCaseProvider = deviceUseCaseProvider;
    this.vitalsUseCaseProvider = vitalsUseCaseProvider;
    this.logUseCaseProvider = logUseCaseProvider;
    this.clinicalUseCaseProvider = clinicalUseCaseProvider;
    this.statusUseCaseProvider = statusUseCaseProvider;
    this.pairingUseCaseProvider = pairingUseCaseProvider;
    this.menuProvider = menuProvider;
    this.reminderUseCaseProvider = reminderUseCaseProvider;
  }

  /**
   * Static equivalent of the constructor. It takes the same twelve providers in the same order.
   */
  public static HomeScreenViewModelFactory create(
      Provider<DevicesUseCase> sessionUseCaseProvider,
      Provider<CustomerUseCase> profileUseCaseProvider,
      Provider<PatientUseCase> patientUseCaseProvider,
      Provider<CreateDeviceUseCase> deviceListUseCaseProvider,
      Provider<CaseDevicesUseCase> deviceUseCaseProvider,
      Provider<CreateActiveCaseUseCase> vitalsUseCaseProvider,
      Provider<GetActiveCaseUseCase> logUseCaseProvider,
      Provider<FetchCustomerUseCase> clinicalUseCaseProvider,
      Provider<ConditionDevicesUseCase> statusUseCaseProvider,
      Provider<PastMonitoringsUseCase> pairingUseCaseProvider,
      Provider<PastMonitorDataUseCase> menuProvider,
      Provider<PatientCasesUseCase> reminderUseCaseProvider) {
    return new HomeScreenViewModelFactory(sessionUseCaseProvider, profileUseCaseProvider, patientUseCaseProvider, deviceListUseCaseProvider, deviceUseCaseProvider, vitalsUseCaseProvider, logUseCaseProvider, clinicalUseCaseProvider, statusUseCaseProvider, pairingUseCaseProvider, menuProvider, reminderUseCaseProvider);
  }

  /**
   * The parameter menuUseCase pairs with the menuProvider field. Every position here must match
   * HomeScreenViewModel's constructor, because the values are forwarded unchanged.
   */
  public static HomeScreenViewModel newInstance(DevicesUseCase sessionUseCase,
      CustomerUseCase profileUseCase, PatientUseCase patientUseCase,
      CreateDeviceUseCase deviceListUseCase, CaseDevicesUseCase deviceUseCase,
      CreateActiveCaseUseCase vitalsUseCase, GetActiveCaseUseCase logUseCase,
      FetchCustomerUseCase clinicalUseCase, ConditionDevicesUseCase statusUseCase,
      PastMonitoringsUseCase pairingUseCase, PastMonitorDataUseCase menuUseCase,
      PatientCasesUseCase reminderUseCase) {
    return new HomeScreenViewModel(sessionUseCase, profileUseCase, patientUseCase, deviceListUseCase, deviceUseCase, vitalsUseCase, logUseCase, clinicalUseCase, statusUseCase, pairingUseCase, menuUseCase, reminderUseCase);
  }

  @Override
  public HomeScreenViewModel get() {
    // Makes twelve provider calls, one per dependency, evaluated left to right. If one throws, the
    // later providers are not reached and no HomeScreenViewModel is built.
    return newInstance(sessionUseCaseProvider.get(), profileUseCaseProvider.get(), patientUseCaseProvider.get(), deviceListUseCaseProvider.get(), deviceUseCaseProvider.get(), vitalsUseCaseProvider.get(), logUseCaseProvider.get(), clinicalUseCaseProvider.get(), statusUseCaseProvider.get(), pairingUseCaseProvider.get(), menuProvider.get(), reminderUseCaseProvider.get());
  }
}
