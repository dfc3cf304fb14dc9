/*
 * Looks up the patients registered under a mobile number and country code through PatientService
 * and delivers the list to a Fetcher callback. Any exception goes to onError and is then logged
 * instead of propagating.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.MobileNumber
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

/**
 * Retrieves the patients by mobile number from the repository
 */
class PatientDeleteUseCase @Inject constructor(private val patientRepository: PatientService) :
    Fetcher<MobileNumber, List<PatientsByMobileNumberItem>> {

    override suspend fun fetch(
        number: MobileNumber,
        callback: Fetcher.Callback2<List<PatientsByMobileNumberItem>>
    ) {
        try {
            // A null number or countryCode makes !! throw here, and the catch turns that into an
            // onError call.
            val result =
                patientRepository.fetchPatientsByMobileNumber(number.number!!, number.countryCode!!)
            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("LoginWithMobileUseCase - $Unit")
        }
    }
}
