/*
 * Dagger factory for LoginActivityViewModel, built from two patient use cases. The providers are
 * kept until get(), which resolves both in order and passes them via newInstance to the view model
 * constructor. Being unscoped, it hands out a new view model on every call.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.LoginActivityViewModel;
import com.brinerio.usecase.patient.PatientDeleteUseCase;
import com.brinerio.usecase.patient.PatientUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoginActivityViewModelFactory implements Factory<LoginActivityViewModel> {
  /**
   * login holds PatientUseCase and session holds PatientDeleteUseCase. The names do not echo the
   * types.
   */
  private final Provider<PatientUseCase> loginUseCaseProvider;

  private final Provider<PatientDeleteUseCase> sessionUseCaseProvider;

  public LoginActivityViewModelFactory(Provider<PatientUseCase> loginUseCaseProvider,
      Provider<PatientDeleteUseCase> sessionUseCaseProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.sessionUseCaseProvider = sessionUseCaseProvider;
  }

  public static LoginActivityViewModelFactory create(
      Provider<PatientUseCase> loginUseCaseProvider,
      Provider<PatientDeleteUseCase> sessionUseCaseProvider) {
    return new LoginActivityViewModelFactory(loginUseCaseProvider, sessionUseCaseProvider);
  }

  public static LoginActivityViewModel newInstance(PatientUseCase loginUseCase,
      PatientDeleteUseCase sessionUseCase) {
    return new LoginActivityViewModel(loginUseCase, sessionUseCase);
  }

  @Override
  public LoginActivityViewModel get() {
    // Resolves the login provider first, then the session provider. If the first throws, the
    // second is never asked.
    return newInstance(loginUseCaseProvider.get(), sessionUseCaseProvider.get());
  }
}
