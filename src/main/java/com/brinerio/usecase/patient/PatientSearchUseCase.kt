/*
 * Records an activity or event of the given ActivityEventType against the active case read from
 * SharedPrefs. The service's list of MarkActivityResponseItem entries is returned through a
 * Fetcher callback.
 */
package com.brinerio.usecase.patient

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.ActivityEventType
import com.brinerio.models.MarkActivityResponseItem
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import java.util.ArrayList
import javax.inject.Inject

/**
 * Marks the event or activity for the active case through the repository
 */
class PatientSearchUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<ActivityEventType, ArrayList<MarkActivityResponseItem>> {

    override suspend fun fetch(
        type: ActivityEventType,
        callback: Fetcher.Callback2<ArrayList<MarkActivityResponseItem>>
    ) {
        try {
            // The case id is read again on each call, so marking follows whichever case is active
            // at that moment. A null id throws before the service is called and ends in onError.
            val id = SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!
            val result = patientRepository.markActivity(type, id)

            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("MarkEventOrActivityUseCase - $Unit")
        }
    }
}
