/*
 * Checks a device validation request against the case saved under ACTIVE_CASE in SharedPrefs,
 * using the injected DeviceSource, and reports the result through the Fetcher callback instead of
 * returning it.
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

class PairDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<DeviceValidationRequest, Device> {

   override suspend fun fetch(
        request: DeviceValidationRequest,
        callback: Fetcher.Callback2<Device>
    ) {
        try {
            val case = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            // If the case id is null, the !! throws; the catch below turns that into an onError
            // call instead of a crash.
            val result = deviceRepository.checkDeviceValidation(request, case.id!!)
            callback.onSuccess(result)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("PairDeviceUseCase - ${e.printStackTrace()}")
        }
    }
}
