/*
 * Registers a patient by passing the RegisterUser straight to PatientService.registerPatient and
 * hands the resulting retrofit Response to a Callback2.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.Patient
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject
import retrofit2.Response

class PatientUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<RegisterUser, Response<Patient>> {
    override suspend fun fetch(param: RegisterUser, callback: Callback2<Response<Patient>>) {
        try {
            val response = patientRepository.registerPatient(param)
            // The Response is forwarded whole and its status is not checked here, so a non-success
            // status does not become onError.
            callback.onSuccess((response))
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("PatientUseCase - ${e.printStackTrace()}")
        }
    }
}
