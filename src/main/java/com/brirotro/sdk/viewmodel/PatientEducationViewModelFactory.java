/*
 * Dagger factory that builds PatientEducationViewModel from a single PageContentUseCase. get()
 * resolves the stored provider and forwards the result to newInstance. The binding is unscoped, so
 * each call yields a new view model.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.PatientEducationViewModel;
import com.brinerio.usecase.admin.PageContentUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PatientEducationViewModelFactory implements Factory<PatientEducationViewModel> {
  private final Provider<PageContentUseCase> educationUseCaseProvider;

  public PatientEducationViewModelFactory(
      Provider<PageContentUseCase> educationUseCaseProvider) {
    this.educationUseCaseProvider = educationUseCaseProvider;
  }

  public static PatientEducationViewModelFactory create(
      Provider<PageContentUseCase> educationUseCaseProvider) {
    return new PatientEducationViewModelFactory(educationUseCaseProvider);
  }

  public static PatientEducationViewModel newInstance(PageContentUseCase educationUseCase) {
    return new PatientEducationViewModel(educationUseCase);
  }

  @Override
  public PatientEducationViewModel get() {
    // A failure in the provider propagates from here, and no view model is created.
    return newInstance(educationUseCaseProvider.get());
  }
}
