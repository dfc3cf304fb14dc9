/*
 * Sends the given BpErrorResponse to PatientService.reportBpError with the active case id, passing
 * the untyped result to onSuccess or any exception to onError.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.BpErrorResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class BpErrorUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<BpErrorResponse, Any> {

    override suspend fun fetch(input: BpErrorResponse, callback: Fetcher.Callback2<Any>) {
        try {
            val response = patientRepository.reportBpError(input, SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            // onError runs before the log call, so the callback learns of the failure first, and
            // if onError itself throws, the log line is skipped.
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("BpErrorUseCase - ${e.printStackTrace()}")
        }
    }

}
