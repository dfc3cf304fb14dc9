/*
 * Receives samples that BaseLineRemover has filtered and passes them on. Each non-null sample
 * first gets its RR value stored as an Int. While DeviceUtils holds an ecg device, the listener
 * marks that device CONNECTED, sends the sample as an on-demand analytics event, publishes a
 * battery status when the sample has one, and publishes an EcgSampleData copy on RxBus. Errors and
 * discontinuous data are ignored.
 */
package com.brinerio.devices

import com.brinerio.analytics.EventsUtils
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.EcgSampleData
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.open.BaseLineRemover

class SampleDataListener : BaseLineRemover.Listener {
    override fun onError(device: Device, code: Int, msg: String) {

    }

    override fun onDataDiscontinous(device: Device, data: List<SampleData>) {

    }

    override fun onDataPop(device: Device, data: SampleData?) {
        // BaseLineRemover pops nothing (null) for the first sample of a run.
        if (data == null) return
        // RR is written back into the sample's own data, so the analytics JSON built below already
        // carries the Int value.
        data.putData("RR", data.getRR().toInt())
        DeviceUtils.ecgDevice?.let { ecgDevice ->
            val selectedDeviceStatus = DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!)
            // Writes only when a status is known and differs, so a steady stream of samples does
            // not rewrite CONNECTED each time.
            if (selectedDeviceStatus != null && selectedDeviceStatus != DeviceConnectionStatus.CONNECTED) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.CONNECTED, DeviceUtils.ecgDevice!!.id!!)
            }
            EventsUtils.sendEventWithDataOnDemand(
                "VV330DataAfterFilter",
                Json.gson().toJson(data)
            )
            // Update Battery Level, when the sample carries one (frames of the 0x30/0x31 family carry none)
            data.battery?.let {
                val status = DeviceBatteryStatus(DeviceUtils.ecgDevice!!, it)
                DeviceUtils.updateDeviceBatteryStatus(status)
                RxBus.publish(status)
            }

            // Sent once per sample after any battery update, whether or not the sample carried a
            // battery level.
            RxBus.publish(
                EcgSampleData(
                    data.id, data.deviceID, data.deviceSN, data.deviceName,
                    data.deviceModel, data.extras, data.time.toLong(), data.isFlash
                )
            )
        }
    }
}
