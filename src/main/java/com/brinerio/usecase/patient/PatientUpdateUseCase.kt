/*
 * Retrieves the medical details question master data from PatientService and forwards it to a
 * Fetcher callback. It needs no input, because the key is ignored.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.MedicalDetailsQuestionsMaster
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

/**
 * Retrieves the medical details master data from the repository
 */
class PatientUpdateUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<Any, MedicalDetailsQuestionsMaster> {

    override suspend fun fetch(
        key: Any,
        callback: Fetcher.Callback2<MedicalDetailsQuestionsMaster>
    ) {
        try {
            val result = patientRepository.fetchMedicalDetailsQuestions()
            callback.onSuccess(result)
        } catch (e: Exception) {
            // Failures are reported to the callback first and only then printed and logged. The
            // catch does not rethrow, so fetch ends normally after an error.
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("MedicalDetailsMasterUseCase - $Unit")
        }
    }

}
