/*
 * Fetches the active case's devices from DeviceSource and passes the list to onSuccess, or any
 * exception to onError before logging it.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Device
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class CaseDevicesUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<Any, List<Device>> {
    override suspend fun fetch(
        p: Any,
        callback: Fetcher.Callback2<List<Device>>
    ) {
        try {
            // A null case id throws at !! and reaches the catch, so the callback gets onError
            // instead.
            val response =
                deviceRepository.fetchDevices(SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
            callback.onSuccess(response)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("CaseDevicesUseCase - " + e.printStackTrace())
        }
    }
}
