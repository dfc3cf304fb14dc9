/*
 * Validates a device for the active case: it reads the case from SharedPrefs, calls validateDevice
 * with the request and the case id, and hands the result to the callback.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Device
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class ValidateDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<DeviceValidationRequest, Device> {

   override suspend fun fetch(
        request: DeviceValidationRequest,
        callback: Fetcher.Callback2<Device>
    ) {
        try {
            // The case is read again on every fetch, so a change to ACTIVE_CASE takes effect on
            // the next call.
            val case = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            val result = deviceRepository.validateDevice(request, case.id!!)
            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("ValidateDeviceUseCase - ${e.printStackTrace()}")
        }
    }
}
