/*
 * Deletes events on the active case and passes the service's untyped result to the callback. The
 * call combines the case id read from shared preferences with the string given as params.
 */
package com.brinerio.usecase.patient

import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.peel.prefs.SharedPrefs
import javax.inject.Inject

/**
 * Deletes events of the active case
 */
class DeleteEventsUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<String, Any> {
    override suspend fun fetch(params: String, callback: Fetcher.Callback2<Any>) {
        try {
            val id = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE).id
            // The case id comes first, then params. A null stored id fails here with a
            // NullPointerException, which is reported through onError.
            val dataSyncResponse = patientRepository.deleteEvents(id!!, params)
            callback.onSuccess(dataSyncResponse)

        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("DeleteEventsUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }
}
