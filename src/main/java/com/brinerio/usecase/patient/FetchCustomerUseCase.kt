/*
 * Fetches the customer without arguments and forwards either it or the failure to the callback.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.Customer
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

/**
 * Fetches the customer
 */
class FetchCustomerUseCase @Inject constructor(private val patientRepository: PatientService) : Fetcher<Any, Customer> {
    /**
     * params is never read, because fetchCustomer takes no input, so any value satisfies the Any
     * type parameter.
     */
    override suspend fun fetch(params: Any, callback: Fetcher.Callback2<Customer>) {
        try {
            val fetchCustomer = patientRepository.fetchCustomer()
            callback.onSuccess(fetchCustomer)

        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("FetchCustomerUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }
}
