/*
 * Reports a device against the currently active case and passes the service result to the
 * callback. The case id comes from the case stored in shared preferences.
 */
package com.brinerio.usecase.patient

import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceInfo
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.peel.prefs.SharedPrefs
import javax.inject.Inject

/**
 * Reports data sync completion for the active case
 */
class DataSyncCompleteUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<DeviceInfo, CaseInititaliseResponse> {
    override suspend fun fetch(params: DeviceInfo, callback: Fetcher.Callback2<CaseInititaliseResponse>) {
        try {
            // The case stored under ACTIVE_CASE must carry a non-null id. A null id makes the !!
            // below throw, and the catch turns that into an onError call.
            val id = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE).id
            val dataSyncResponse = patientRepository.initialiseCaseWithDevice(params, id!!)
            callback.onSuccess(dataSyncResponse)

        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("DataSyncCompleteUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }
}
