/*
 * Fetches the patient's VigoReports from PatientService and hands them to a Callback2. A thrown
 * Exception goes to onError first and is then logged with the class name as a prefix.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.VigoReports
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject

class PastMonitoringsUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<String, VigoReports> {
    override suspend fun fetch(param: String, callback: Callback2<VigoReports>) {
        try {
            val response = patientRepository.fetchVigoReports()
            callback.onSuccess((response))
        } catch (e: Exception) {
            // Exceptions from fetchVigoReports and from onSuccess itself both land here.
            callback.onError(e)
            AppLogUtilities.logE("PastMonitoringsUseCase - ${e.printStackTrace()}")
        }
    }
}
