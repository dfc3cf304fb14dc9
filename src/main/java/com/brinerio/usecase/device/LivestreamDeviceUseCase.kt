/*
 * Sends a LiveStreamingTime for the active case to DeviceSource and returns the
 * UpdateStatusResponse via onSuccess, or any exception via onError before logging.
 */
package com.brinerio.usecase.device

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.LiveStreamingTime
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class LivestreamDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceSource
) : Fetcher<LiveStreamingTime, UpdateStatusResponse> {
    override suspend fun fetch(
        p: LiveStreamingTime,
        callback: Fetcher.Callback2<UpdateStatusResponse>
    ) {
        try {
            // The case id is read from SharedPrefs on each call, and a null id throws at !! before
            // the update is made, so the catch reports it through onError.
            val response =
                deviceRepository.updateLiveStreamingTime(
                    p,
                    SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!
                )
            callback.onSuccess(response)
        } catch (e: Exception) {
            callback.onError(e)
            AppLogUtilities.logE("LivestreamDeviceUseCase - " + e.printStackTrace())
        }
    }
}
