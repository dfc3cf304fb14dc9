/*
 * Sends a ReplaceDevice request to the injected DeviceSource for the case saved under ACTIVE_CASE,
 * then passes the resulting Device, or any exception, to the callback.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Device
import com.brinerio.models.ReplaceDevice
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class ReplaceDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<ReplaceDevice, Device> {

   override suspend fun fetch(
        device: ReplaceDevice,
        callback: Fetcher.Callback2<Device>
    ) {
        try {
            val case = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            val result = deviceRepository.replaceDevice(device, case.id!!)
            callback.onSuccess(result)
        } catch (e: Exception) {
            // An exception from reading the case, from the !! on its id or from the repository
            // call ends up here, and the caller sees it only through onError.
            callback.onError(e)
            AppLogUtilities.logE("ReplaceDeviceUseCase - ${e.printStackTrace()}")
        }
    }
}
