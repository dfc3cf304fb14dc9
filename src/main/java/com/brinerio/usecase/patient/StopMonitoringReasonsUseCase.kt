/*
 * Fetches the list of stop-monitoring reasons from PatientService and passes it to onSuccess, or
 * any exception to onError.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.StopMonitoringReason
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class StopMonitoringReasonsUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<Any, List<StopMonitoringReason>> {

    override suspend fun fetch(input: Any, callback: Fetcher.Callback2<List<StopMonitoringReason>>) {
        try {
            // Unlike the case-scoped calls, this one takes no case id, so it does not read the
            // active case from SharedPrefs.
            val response = patientRepository.fetchStopMonitoringReasons()
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("StopMonitoringReasonsUseCase - ${e.printStackTrace()}")
        }
    }

}
