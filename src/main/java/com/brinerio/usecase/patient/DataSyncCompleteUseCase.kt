package com.brinerio.usecase.patient

import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceInfo
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.repository.PatientRepository
import com.brirotro.sdk.usecase.UseCase
import com.peel.prefs.SharedPrefs
import javax.inject.Inject

/**
 * Reports data sync completion for the active case
 */
class DataSyncCompleteUseCase @Inject constructor(private val patientRepository: PatientRepository) : UseCase <DeviceInfo, CaseInititaliseResponse> {
    override suspend fun execute(params: DeviceInfo, callback: UseCase.Callback<CaseInititaliseResponse>) {
        try {
            // Reads the stored active case each run; if none is stored or its id is null, the
            // failure becomes onError rather than a crash.
            val id = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE).id
            // The !! turns a missing case id into a NullPointerException, which the catch below
            // hands to onError.
            val dataSyncResponse = patientRepository.dataSyncComplete(params, id!!)
            callback.onSuccess(dataSyncResponse)

        } catch (e: Exception) {
            callback.onError(e)
            e.printStackTrace()
            AppLogUtilities.logE("DataSyncCompleteUseCase - ${AppLogUtilities.getStackTraceString(e)}")
        }

    }
}
