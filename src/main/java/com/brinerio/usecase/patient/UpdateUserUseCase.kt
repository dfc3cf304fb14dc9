/*
 * Sends the given RegisterUser to PatientService.registerCustomer and hands the returned Customer
 * to onSuccess, or any exception to onError.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.Customer
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class UpdateUserUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<RegisterUser, Customer> {

    override suspend fun fetch(input: RegisterUser, callback: Fetcher.Callback2<Customer>) {
        try {
            // No case id from SharedPrefs is added; the request carries only the RegisterUser the
            // caller passed in.
            val response = patientRepository.registerCustomer(input)
            callback.onSuccess(response)
        } catch (e: java.lang.Exception) {
            callback.onError(e)
            // printStackTrace() runs first; the logged text ends with its Unit result
            AppLogUtilities.logE("UpdateUserUseCase - ${e.printStackTrace()}")
        }
    }

}
