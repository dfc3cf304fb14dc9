/*
 * Loads a patient's report details from the injected PatientService and reports the result or the
 * failure through the given callback.
 */
package com.velvinex.life.home.menu

import com.brinerio.models.ReportsDetails
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class PastMonitorDataUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<String, ReportsDetails> {
    override suspend fun fetch(patientId: String, callback: Fetcher.Callback2<ReportsDetails>) {

        // Because onSuccess is inside the try, an Exception thrown by the callback itself also
        // reaches onError.
        try {
            val result = patientRepository.fetchReportDetails(patientId)
            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
        }


    }
}
