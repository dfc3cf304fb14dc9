/*
 * Sends a ReferAFriendModel to PatientService.referFriend and reports the CustomerCallBack result
 * through a Callback2. A thrown Exception goes to onError, is then logged, and is not rethrown.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.CustomerCallBack
import com.brinerio.models.ReferAFriendModel
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject

class ReferPatientUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<ReferAFriendModel, CustomerCallBack> {
    override suspend fun fetch(param: ReferAFriendModel, callback: Callback2<CustomerCallBack>) {
        try {
            // The model is passed through unchanged, and this class does no checks on its fields.
            val response = patientRepository.referFriend(param)
            callback.onSuccess((response))
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("ReferPatientUseCase - ${e.printStackTrace()}")
        }
    }
}
