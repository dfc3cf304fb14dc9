/*
 * Fetches condition devices for the string p from DeviceSource, passing the response to onSuccess
 * or any exception to onError, then logging it.
 */
package com.brinerio.usecase.device

import com.brinerio.models.ConditionDevicesResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class ConditionDevicesUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<String, ConditionDevicesResponse> {
    override suspend fun fetch(
        p: String,
        callback: Fetcher.Callback2<ConditionDevicesResponse>
    ) {
        try {
            val response = deviceRepository.fetchConditionDevices(p)
            // Because this call is inside the try, an exception thrown by onSuccess itself also
            // lands in the catch and triggers onError.
            callback.onSuccess(response)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("ConditionDevicesUseCase - " + e.printStackTrace())
        }
    }
}
