package com.brinerio.usecase.patient

import com.brinerio.models.MobileNumber
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.vvd
import com.brirotro.sdk.async.vva
import javax.inject.Inject

/**
 * Retrieves the patients by mobile number from the repository
 */
class PatientDeleteUseCase @Inject constructor(private val patientRepository: vvd) :
    vva<MobileNumber, List<PatientsByMobileNumberItem>> {

    override suspend fun vva(
        number: MobileNumber,
        callback: vva.vva_2<in List<PatientsByMobileNumberItem>?>
    ) {
        try {
            // Both number and countryCode must be non-null; either one missing throws before the
            // repository call and ends in onError.
            val result =
                patientRepository.vvi(number.number!!, number.countryCode!!)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // Exceptions thrown by onSuccess are caught here too.
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("LoginWithMobileUseCase - $Unit")
        }
    }
}
