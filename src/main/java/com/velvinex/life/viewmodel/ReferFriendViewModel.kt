/*
 * Runs a referral request either for a known patient or as a guest, setting the shared result to
 * Loading first. Both use cases report to the same callback, which maps the outcome to
 * Success(true) or Failure. The saveGuestInfo flag is set before each request and read only when a
 * success arrives, so the callback sees the value from the most recent call.
 */
package com.velvinex.life.viewmodel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.velvinex.life.login.view.GuestUserBottomSheetScreen
import com.brinerio.control.AppKeys
import com.brinerio.models.CustomerCallBack
import com.brinerio.models.GuestUserDetails
import com.brinerio.models.ReferAFriendModel
import com.brinerio.usecase.patient.ReferFriendAsGuestUseCase
import com.brinerio.usecase.patient.ReferPatientUseCase
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.livedata.MutableLiveValue
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

@HiltViewModel
class ReferFriendViewModel @Inject constructor(
    private val referFriendAsGuestUseCase: ReferFriendAsGuestUseCase,
    private val referPatientUseCase: ReferPatientUseCase
) : ViewModel() {

    /**
     * Observers get Loading, then either Success(true) or Failure carrying the throwable's
     * toString().
     */
    var result: MutableLiveValue<ApiResult<Boolean>>  = MutableLiveValue()
    /**
     * The log prefix is the simple name of GuestUserBottomSheetScreen, not of this ViewModel.
     */
    private val logTag = GuestUserBottomSheetScreen::class.java.simpleName
    private var saveGuestInfo: Boolean = false

   /**
    * The flag is stored before launching, so it is already set when the callback fires.
    */
   fun referAFriend(saveGuestInfo: Boolean, model: ReferAFriendModel) {
       this.saveGuestInfo = saveGuestInfo
       viewModelScope.launch {
           result.value = ApiResult.Loading
           referPatientUseCase.fetch(model, guestUserCallback)
       }

    }

    fun referAsGuest(saveGuestInfo: Boolean, guestDetails: GuestUserDetails) {
        this.saveGuestInfo = saveGuestInfo
        viewModelScope.launch {
            result.value = ApiResult.Loading
            referFriendAsGuestUseCase.fetch(guestDetails, guestUserCallback)
        }
    }

    // Shared by both referral requests; stores the returned customer as guest when requested
    private val guestUserCallback = object : Fetcher.Callback2<CustomerCallBack> {
        override fun onError(throwable: Throwable) {
            AppLogUtilities.logI("$logTag guest user api-failure reason ${throwable.message}" )
            Timber.v("$logTag guest user api-failure reason %s", throwable.message)
            // The failure message is the full throwable string, not just its message.
            result.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: CustomerCallBack) {
            if (saveGuestInfo) {
                // The returned customer is saved under GUEST_INFO only when the caller asked for
                // it.
                SharedPrefs.put(AppKeys.GUEST_INFO, result.customer)
            }
            Timber.v(
                "$logTag guest user api-success response %s--%s",
                result.customer.mobile, result.customer.firstName
            )
            AppLogUtilities.logI("$logTag guest user api-success response mobile ${result.customer.mobile}" +
                    " name ${result.customer.firstName}" )
            // This needs the qualified reference because the callback parameter named result hides
            // the field.
            this@ReferFriendViewModel.result.value = ApiResult.Success(true)
        }
    }
}
