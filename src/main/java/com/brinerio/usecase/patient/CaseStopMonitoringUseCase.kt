/*
 * Sends the given StopMonitoringModel with the active case id to PatientService.stopMonitoring and
 * hands the returned UpdateStatusResponse to onSuccess, or any exception to onError.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.StopMonitoringModel
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class CaseStopMonitoringUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<StopMonitoringModel, UpdateStatusResponse> {

    override suspend fun fetch(input: StopMonitoringModel, callback: Fetcher.Callback2<UpdateStatusResponse>) {
        try {
            // Any Exception raised here, including the NullPointerException from !! when the
            // stored case has no id, skips onSuccess and is routed to onError below.
            val response = patientRepository.stopMonitoring(input, SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("CaseStopMonitoringUseCase - ${e.printStackTrace()}")
        }
    }

}
