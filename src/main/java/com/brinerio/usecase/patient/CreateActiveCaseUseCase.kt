/*
 * Starts a new case on the patient service from the given request and hands the response to the
 * caller's callback. Any exception from the call is routed to onError and then logged, so nothing
 * is thrown back to the caller.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.CaseInitialiseRequest
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject
import timber.log.Timber

/**
 * Initialises a case through the patient repository
 */
class CreateActiveCaseUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<CaseInitialiseRequest, CaseInititaliseResponse> {
    override suspend fun fetch(params: CaseInitialiseRequest, callback: Fetcher.Callback2<CaseInititaliseResponse>) {
        try {
            Timber.v("caseInitializeObject %s", params)
            // Logging happens before the service call, so the request is recorded even when
            // startCase fails.
            AppLogUtilities.logI("CreateActiveCaseUseCase - params ${params}")
            val caseInititaliseResponse = patientRepository.startCase(params)
            callback.onSuccess(caseInititaliseResponse)

        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("CreateActiveCaseUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }

}
