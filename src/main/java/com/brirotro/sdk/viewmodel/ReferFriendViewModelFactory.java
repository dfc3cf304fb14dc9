package com.brirotro.sdk.viewmodel;

import com.velvinex.life.viewmodel.ReferFriendViewModel;
import com.brinerio.usecase.patient.PatientInviteUseCase;
import com.brinerio.usecase.patient.PatientReferralUseCase;
import com.brirotro.sdk.inject.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Builds ReferFriendViewModel from a referral provider and an invite provider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ReferFriendViewModelFactory implements Factory<ReferFriendViewModel> {
  private final Provider<PatientReferralUseCase> referralUseCaseProvider;

  private final Provider<PatientInviteUseCase> inviteUseCaseProvider;

  public ReferFriendViewModelFactory(Provider<PatientReferralUseCase> referralUseCaseProvider,
      Provider<PatientInviteUseCase> inviteUseCaseProvider) {
    this.referralUseCaseProvider = referralUseCaseProvider;
    this.inviteUseCaseProvider = inviteUseCaseProvider;
  }

  public static ReferFriendViewModelFactory create(
      Provider<PatientReferralUseCase> referralUseCaseProvider,
      Provider<PatientInviteUseCase> inviteUseCaseProvider) {
    return new ReferFriendViewModelFactory(referralUseCaseProvider, inviteUseCaseProvider);
  }

  /**
   * Referral comes first, then invite, matching the ReferFriendViewModel constructor. The types
   * differ, so swapping them fails to compile.
   */
  public static ReferFriendViewModel newInstance(PatientReferralUseCase referralUseCase,
      PatientInviteUseCase inviteUseCase) {
    return new ReferFriendViewModel(referralUseCase, inviteUseCase);
  }

  /**
   * Each call resolves both providers and constructs a new view model; reuse depends on the
   * providers' scope.
   */
  @Override
  public ReferFriendViewModel get() {
    return newInstance(referralUseCaseProvider.get(), inviteUseCaseProvider.get());
  }
}
