/*
 * Gets a device for the given DeviceTypeId in the active case from DeviceSource, returning it
 * through onSuccess or reporting failures to onError before logging.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Device
import com.brinerio.models.DeviceTypeId
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class CreateDeviceUseCase @Inject constructor(private val deviceRepository: DeviceSource) :
    Fetcher<DeviceTypeId, Device> {
    override suspend fun fetch(
        p: DeviceTypeId,
        callback: Fetcher.Callback2<Device>
    ) {
        try {
            // The case id is read from SharedPrefs on each call, and a null id throws at !! and
            // ends in onError.
            val response = deviceRepository.fetchDeviceByType(
                p,
                SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!
            )
            callback.onSuccess(response)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("CreateDeviceUseCase - " + e.printStackTrace())
        }
    }
}
