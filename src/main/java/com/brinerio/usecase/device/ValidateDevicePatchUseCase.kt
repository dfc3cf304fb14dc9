/*
 * Passes a patch string directly to DeviceSource.validatePatch and hands the ValidPatchResponse,
 * or the exception, to the callback; unlike the other device use cases here, it never reads the
 * active case.
 */
package com.brinerio.usecase.device

import com.brinerio.models.ValidPatchResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class ValidateDevicePatchUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<String, ValidPatchResponse> {

   override suspend fun fetch(
        patch: String,
        callback: Fetcher.Callback2<ValidPatchResponse>
    ) {
        try {
            val result = deviceRepository.validatePatch(patch)
            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("ValidateDevicePatchUseCase - ${e.printStackTrace()}")
        }
    }
}
