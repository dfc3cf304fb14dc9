/*
 * Fetches the patient's list of CaseDetails from PatientService and reports it through a
 * Callback2. Failures go to onError and are then logged.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.CaseDetails
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject

class PatientCasesUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<String, List<CaseDetails>> {
    override suspend fun fetch(param: String, callback: Callback2<List<CaseDetails>>) {
        try {
            val response = patientRepository.fetchCases()
            callback.onSuccess((response))
        } catch (e: Exception) {
            callback.onError(e)
            // Unlike the other use cases here, the log text comes from
            // AppLogUtilities.getStackTraceString(e) and not from printStackTrace.
            AppLogUtilities.logE("PatientCasesUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }
    }
}
