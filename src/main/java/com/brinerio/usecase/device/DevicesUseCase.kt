/*
 * Fetches all devices from DeviceSource, with no case id, handing the list to onSuccess or any
 * exception to onError.
 */
package com.brinerio.usecase.device

import com.brinerio.models.Device
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class DevicesUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<Any, List<Device>> {
    override suspend fun fetch(
        p: Any,
        callback: Fetcher.Callback2<List<Device>>
    ) {
        try {
            val response = deviceRepository.fetchAllDevices()
            callback.onSuccess(response)
        } catch (e: Exception) {
            // onError is called before the log line, so the caller hears of the failure even if
            // logging throws.
            callback.onError(e)
            AppLogUtilities.logE("DevicesUseCase - " + e.printStackTrace())
        }
    }
}
