/*
 * Dagger factory for ReferFriendViewModel, which depends on two referral use cases. The
 * constructor stores both providers. get() resolves them in order and passes them through
 * newInstance to the view model constructor. The empty scope metadata marks the binding as
 * unscoped, so every call gives a new view model.
 */
package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.ReferFriendViewModel;
import com.brinerio.usecase.patient.ReferPatientUseCase;
import com.brinerio.usecase.patient.ReferFriendAsGuestUseCase;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ReferFriendViewModelFactory implements Factory<ReferFriendViewModel> {
  /**
   * referral supplies ReferFriendAsGuestUseCase and invite supplies ReferPatientUseCase. The guest
   * variant comes first in every signature of this class.
   */
  private final Provider<ReferFriendAsGuestUseCase> referralUseCaseProvider;

  private final Provider<ReferPatientUseCase> inviteUseCaseProvider;

  public ReferFriendViewModelFactory(Provider<ReferFriendAsGuestUseCase> referralUseCaseProvider,
      Provider<ReferPatientUseCase> inviteUseCaseProvider) {
    this.referralUseCaseProvider = referralUseCaseProvider;
    this.inviteUseCaseProvider = inviteUseCaseProvider;
  }

  public static ReferFriendViewModelFactory create(
      Provider<ReferFriendAsGuestUseCase> referralUseCaseProvider,
      Provider<ReferPatientUseCase> inviteUseCaseProvider) {
    return new ReferFriendViewModelFactory(referralUseCaseProvider, inviteUseCaseProvider);
  }

  public static ReferFriendViewModel newInstance(ReferFriendAsGuestUseCase referralUseCase,
      ReferPatientUseCase inviteUseCase) {
    return new ReferFriendViewModel(referralUseCase, inviteUseCase);
  }

  @Override
  public ReferFriendViewModel get() {
    // The referral provider is called before the invite provider. If it throws, the second is not
    // called.
    return newInstance(referralUseCaseProvider.get(), inviteUseCaseProvider.get());
  }
}
