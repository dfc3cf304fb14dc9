/*
 * Registers a guest user from GuestUserDetails through PatientService.registerGuestUser. It
 * reports the CustomerCallBack result, or the caught Exception, through a Callback2.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.CustomerCallBack
import com.brinerio.models.GuestUserDetails
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject

class ReferFriendAsGuestUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<GuestUserDetails, CustomerCallBack> {
    override suspend fun fetch(param: GuestUserDetails, callback: Callback2<CustomerCallBack>) {
        try {
            val response = patientRepository.registerGuestUser(param)
            callback.onSuccess((response))
        } catch (e: Exception) {
            // Any Exception from registerGuestUser or from onSuccess ends here and is not
            // rethrown, so the caller learns of the failure only through onError.
            callback.onError(e)
            AppLogUtilities.logE("ReferFriendAsGuestUseCase - ${e.printStackTrace()}")
        }
    }
}
