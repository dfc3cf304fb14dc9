package com.brinerio.usecase.patient

import com.brinerio.models.Customer
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.repository.PatientRepository
import com.brirotro.sdk.usecase.UseCase
import javax.inject.Inject

/**
 * The String params value is passed unchanged to getCustomer; no blank or format check is done
 * here.
 */
class CustomerUseCase @Inject constructor(private val patientRepository: PatientRepository) : UseCase <String, Customer> {
    override suspend fun execute(params: String, callback: UseCase.Callback<Customer>) {
        try {
            val customer = patientRepository.getCustomer(params)
            callback.onSuccess(customer)
        } catch (e: Exception) {
            // Failures are reported to the callback first, then logged.
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("CustomerUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }
    }

}
