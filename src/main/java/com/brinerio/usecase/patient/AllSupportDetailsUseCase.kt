/*
 * Loads the support details for the active case from PatientService and hands the list to the
 * Fetcher callback, or reports any thrown exception through onError instead.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.SupportDetailResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class AllSupportDetailsUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<Any, List<SupportDetailResponse>> {

    override suspend fun fetch(input: Any, callback: Fetcher.Callback2<List<SupportDetailResponse>>) {
        try {
            // The request is keyed by the active case id read from SharedPrefs; a null id throws
            // at !! inside the try, so it reaches onError.
            val response = patientRepository.fetchSupportDetails(SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("AllSupportDetailsUseCase - ${e.printStackTrace()}")
        }
    }

}
