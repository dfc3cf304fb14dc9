/*
 * Fetches the activity master data for the case stored under AppKeys.ACTIVE_CASE in SharedPrefs
 * and passes it to a Fetcher callback. The key argument is ignored, so any value works.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.ActivityMasterData
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

/**
 * Retrieves the activity master data of the active case from the repository
 */
class PatientSaveUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<Any, ActivityMasterData> {

    override suspend fun fetch(
        key: Any,
        callback: Fetcher.Callback2<ActivityMasterData>
    ) {
        try {

            // The active case must already be saved with an id. A null id throws from !! and
            // reaches onError in the same way as a service failure.
            val id = SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!
            val result = patientRepository.fetchActivityMasterData(id)

            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("GetUserActivitiesMasterDataUseCase - $Unit")
        }
    }
}
