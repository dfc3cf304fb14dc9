/*
 * Asks the patient service for the active case and hands the raw Response to the callback, leaving
 * its status and body for the caller to inspect. Exceptions go to onError and are logged.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import retrofit2.Response
import javax.inject.Inject
import timber.log.Timber

/**
 * Call api to fetch the active case
 */
class GetActiveCaseUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<Any, Response<CaseInititaliseResponse>> {
    override suspend fun fetch(params: Any, callback: Fetcher.Callback2<Response<CaseInititaliseResponse>>) {
        try {
            Timber.v("caseInitializeObject %s", params)
            // params is only logged, because initialiseCase takes no argument.
            val getCustomerResponse = patientRepository.initialiseCase()
            Timber.v("getCustomerResponse %s", getCustomerResponse)
            AppLogUtilities.logI("GetActiveCaseUseCase - params $params and getCustomerResponse $getCustomerResponse")
            callback.onSuccess(getCustomerResponse)

        } catch (e: Exception) {
            // Unlike the other use cases here, this one sends the failure to Timber instead of
            // printing it to standard error, before onError is called.
            Timber.e(e)
            callback.onError(e)

            AppLogUtilities.logE("GetActiveCaseUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }

}
