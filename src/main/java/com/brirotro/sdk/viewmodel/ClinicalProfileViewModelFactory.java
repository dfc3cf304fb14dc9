/*
 * Dagger factory that builds a ClinicalProfileViewModel from three use cases. The constructor only
 * stores the providers. get() asks each provider for an instance in constructor order and hands
 * them to newInstance, which calls the view model constructor. The empty scope and qualifier
 * metadata mark the binding as unscoped and unqualified, and get() uses new, so every call returns
 * a fresh view model.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.ClinicalProfileViewModel;
import com.brinerio.usecase.patient.UpdateUserUseCase;
import com.brinerio.usecase.patient.FetchCustomerUseCase;
import com.brinerio.usecase.patient.PatientUpdateUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ClinicalProfileViewModelFactory implements Factory<ClinicalProfileViewModel> {
  /**
   * The field names do not follow the types: profile supplies PatientUpdateUseCase, patient
   * supplies UpdateUserUseCase and clinical supplies FetchCustomerUseCase.
   */
  private final Provider<PatientUpdateUseCase> profileUseCaseProvider;

  private final Provider<UpdateUserUseCase> patientUseCaseProvider;

  private final Provider<FetchCustomerUseCase> clinicalUseCaseProvider;

  public ClinicalProfileViewModelFactory(Provider<PatientUpdateUseCase> profileUseCaseProvider,
      Provider<UpdateUserUseCase> patientUseCaseProvider,
      Provider<FetchCustomerUseCase> clinicalUseCaseProvider) {
    this.profileUseCaseProvider = profileUseCaseProvider;
    this.patientUseCaseProvider = patientUseCaseProvider;
    this.clinicalUseCaseProvider = clinicalUseCaseProvider;
  }

  public static ClinicalProfileViewModelFactory create(
      Provider<PatientUpdateUseCase> profileUseCaseProvider,
      Provider<UpdateUserUseCase> patientUseCaseProvider,
      Provider<FetchCustomerUseCase> clinicalUseCaseProvider) {
    return new ClinicalProfileViewModelFactory(profileUseCaseProvider, patientUseCaseProvider, clinicalUseCaseProvider);
  }

  /**
   * Builds the view model from use cases the caller already holds, with no providers involved, in
   * the same argument order as get().
   */
  public static ClinicalProfileViewModel newInstance(PatientUpdateUseCase profileUseCase,
      UpdateUserUseCase patientUseCase, FetchCustomerUseCase clinicalUseCase) {
    return new ClinicalProfileViewModel(profileUseCase, patientUseCase, clinicalUseCase);
  }

  @Override
  public ClinicalProfileViewModel get() {
    return newInstance(profileUseCaseProvider.get(), patientUseCaseProvider.get(), clinicalUseCaseProvider.get());
  }
}
