/*
 * Looks up a single customer by the id string passed as params and reports the result or the
 * failure through the callback instead of throwing.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.Customer
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class CustomerUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<String, Customer> {
    override suspend fun fetch(params: String, callback: Fetcher.Callback2<Customer>) {
        try {
            val customer = patientRepository.fetchCustomerById(params)
            callback.onSuccess(customer)
        } catch (e: Exception) {
            // onError runs before the stack trace is printed and logged, so the caller is notified
            // first.
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("CustomerUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }
    }

}
