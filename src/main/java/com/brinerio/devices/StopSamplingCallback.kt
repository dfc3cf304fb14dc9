/*
 * Handles the result of a stop-sampling request for one EcgDevice. Success and failure each send
 * their own analytics event. In both cases, a set isDestroyed flag on the manager makes it call
 * disconnectAll2 and then clear the flag, so the pending disconnect runs only once.
 */
package com.brinerio.devices

import com.brinerio.analytics.EventsUtils
import com.brinerio.models.EcgDevice
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.Callback
import timber.log.Timber

class StopSamplingCallback(private val device: EcgDevice, private val manager: EcgDeviceManager): Callback {
    override fun onStart() {

    }

    override fun onCancel() {

    }

    override fun onComplete(result: Map<String, Any>?) {
        EventsUtils.sendEventWithData("SamplingStopped", device.name)
        if (manager.isDestroyed.get()) {
            manager.disconnectAll2()
            manager.isDestroyed.set(false)
        }
    }

    override fun onError(code: Int, msg: String) {
        Timber.e(manager.logTag + " stopSampling error : " + msg)
        AppLogUtilities.logV("${manager.logTag} stopSampling error code - $code and message - $msg")
        if (manager.isDestroyed.get()) {
            manager.disconnectAll2()
            manager.isDestroyed.set(false)
        }
        // On failure this event is sent after the disconnect, while on success the event is sent
        // first.
        EventsUtils.sendEventWithData("StopSamplingFailed", device.name)
    }
}
