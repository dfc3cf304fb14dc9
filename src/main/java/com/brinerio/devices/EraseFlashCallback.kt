/*
 * SDK callback for erasing a device's flash: success, or error code 4006, publishes a
 * REGISTER_RECEIVER event for the same device on RxBus, while start and cancel do nothing.
 */
package com.brinerio.devices

import com.brinerio.control.RxBus
import com.brinerio.events.EcgEvents
import com.brirotro.sdk.Callback
import com.brirotro.sdk.model.Device
import timber.log.Timber

class EraseFlashCallback(private val device: Device) : Callback {
    override fun onStart() {}
    override fun onComplete(result: Map<String, Any>?) {
        Timber.v("EcgDeviceManager onDeviceReady eraseFlash complete ")
        RxBus.publish(EcgEvents(EcgEvents.REGISTER_RECEIVER, device))

    }

    override fun onError(code: Int, msg: String) {
        Timber.v("EcgDeviceManager onDeviceReady eraseFlash error code - $code and message - $msg")
        // Code 4006 is handled like success, and any other error code is only logged.
        when (code) {
            4006 -> {
                RxBus.publish(EcgEvents(EcgEvents.REGISTER_RECEIVER, device))
            }
        }

    }

    override fun onCancel() {}
}
