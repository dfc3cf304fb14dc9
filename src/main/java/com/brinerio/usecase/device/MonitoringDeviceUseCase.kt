/*
 * Fetches one device by DeviceId within the active case from DeviceSource, returning it via
 * onSuccess or passing any exception to onError before logging.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Device
import com.brinerio.models.DeviceId
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class MonitoringDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<DeviceId, Device> {
    override suspend fun fetch(
        p: DeviceId,
        callback: Fetcher.Callback2<Device>
    ) {
        try {
            // A null active case id throws at !! before the lookup, so the callback receives
            // onError.
            val response = deviceRepository.fetchDeviceById(
                p,
                SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!
            )
            callback.onSuccess(response)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("MonitoringDeviceUseCase - " + AppLogUtilities.getStackTraceString(e))
        }
    }
}
