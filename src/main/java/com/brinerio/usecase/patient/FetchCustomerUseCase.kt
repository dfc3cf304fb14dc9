package com.brinerio.usecase.patient

import com.brinerio.models.Customer
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.repository.PatientRepository
import com.brirotro.sdk.usecase.UseCase
import javax.inject.Inject

/**
 * Fetches the customer
 */
class FetchCustomerUseCase @Inject constructor(private val patientRepository: PatientRepository) : UseCase <Any, Customer> {
    /**
     * params is ignored; fetchCustomer takes no input, so any value may be passed.
     */
    override suspend fun execute(params: Any, callback: UseCase.Callback<Customer>) {
        try {
            val fetchCustomer = patientRepository.fetchCustomer()
            callback.onSuccess(fetchCustomer)

        } catch (e: Exception) {
            // Reports the failure before logging so the caller's error path runs regardless of
            // logging.
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("FetchCustomerUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }
}
