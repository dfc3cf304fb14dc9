/*
 * Asks PatientService for the Bp status of the active case and passes the result, which the
 * callback type allows to be null, to onSuccess; failures go to onError.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.BpStatusResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class BpStatusUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<Any, BpStatusResponse?> {

    override suspend fun fetch(input: Any, callback: Fetcher.Callback2<BpStatusResponse?>) {
        try {
            // The case id is read from SharedPrefs at call time, so each fetch uses whichever case
            // is active when it runs.
            val response = patientRepository.fetchBpStatus(SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("BPStatusUseCase - ${e.printStackTrace()}")
        }
    }

}
