/*
 * Holds one device's record and derives answers from its mutable fields. Lifecycle checks compare
 * the stage and status strings. Connection state is looked up by id through DeviceUtils.
 * Monitoring timing comes from the live-streaming start time plus the instance's monitoring
 * period. Model checks look for substrings of name.
 */
package com.brinerio.models

import android.text.TextUtils
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.TimeUtils
import java.io.Serializable
import java.util.Date

data class Device(
    var id: String?,
    var customerCase: String?,
    var device: String?,
    var name: String?,
    var stage: String?,
    var config: Config?,
    var priority: Int?,
    var type: String?,
    var createdDate: Date?,
    var connectionType: String,
    var liveStreamingStartTime: String,
    var instance: DeviceInstance,
    var status: String,
    var deviceAddress: String,
    var extras: Map<String, Any>?,
    var rssi: Int = 0
) : Serializable {

    /**
     * True only when both values match; a null stage or status simply yields false, because == on
     * nullable strings does not throw.
     */
    fun isDeviceInPairingSuccessStage(): Boolean {
        return stage == DeviceStage.PAIRED.value && status == Status.SUCCESS.value
    }

    fun isDeviceInPairingOnGoingStage(): Boolean {
        return stage == DeviceStage.PAIRED.value && status == DeviceStatus.ONGOING.value
    }

    fun isDeviceStageValidationOnGoing(): Boolean {
        return stage == DeviceStage.VALIDATED.value && status == Status.ONGOING.value
    }

    fun isDeviceInLiveStreamingStartedStage(): Boolean {
        return stage == DeviceStage.LIVESTREAMING.value && status == DeviceStatus.STARTED.value
    }

    /**
     * Stage must be non-null, or the !! throws. Status is ignored, so any status in these three
     * stages allows connecting.
     */
    fun canConnectToBluetoothDevice(): Boolean {
        if (this.stage!! == DeviceStage.LIVESTREAMING.value ||
            this.stage!! == DeviceStage.PAIRED.value ||
            this.stage!! == DeviceStage.MONITORING.value
        ) {
            return true
        }
        return false
    }

    fun isDeviceInLiveStreamingOnGoingStage(): Boolean {
        return stage == DeviceStage.LIVESTREAMING.value && status == DeviceStatus.ONGOING.value
    }

    fun isDeviceInLiveStreamingSuccessStage(): Boolean {
        return stage == DeviceStage.LIVESTREAMING.value && status == DeviceStatus.SUCCESS.value
    }

    /**
     * Inverse check: every case other than INITIALIZED and VALIDATED with ONGOING counts as
     * validated, including a null stage.
     */
    fun isDeviceValidated(): Boolean {
        if (stage == DeviceStage.INITIALIZED.value ||
            (stage == DeviceStage.VALIDATED.value && status == DeviceStatus.ONGOING.value)
        ) {
            return false
        }
        return true
    }

    fun isDeviceInDataSyncStartedStage(): Boolean {
        return stage == DeviceStage.DATASYNC.value && status == DeviceStatus.STARTED.value
    }

    // The start time is not parsed here; this always yields 0.
    fun getLiveStreamingTimeInMillis(): Long {

        if (!TextUtils.isEmpty(this.liveStreamingStartTime)) {
            return 0L
        }
        return 0L
    }

    /**
     * Adds the monitoring frequency times 60000 ms (one minute) to the value from
     * getLiveStreamingTimeInMillis. For example, a frequency of 30 gives 0 + 30 × 60000 =
     * 1,800,000.
     */
    fun getMonitoringCompleteTime(): Long {
        return getLiveStreamingTimeInMillis() + (DeviceUtils.getMonitoringFrequency(
            this.instance.monitoringPeriod
        ) * (60000))
    }

    fun isDeviceInMonitoringStartedStage(): Boolean {
        return stage == DeviceStage.MONITORING.value && status == DeviceStatus.STARTED.value
    }

    fun isDeviceInMonitoringOnGoingStage(): Boolean {
        return stage == DeviceStage.MONITORING.value && status == DeviceStatus.ONGOING.value
    }

    fun isMonitoringTimeCompleted(): Boolean {
        // This parses the start time through TimeUtils. For example, a start of 1,000,000 with
        // frequency 10 gives an end of 1,600,000, and the method returns true once the clock
        // reaches it.
        val start = TimeUtils.timeStampToMillis(liveStreamingStartTime)
        val end = start + (DeviceUtils.getMonitoringFrequency(
            this.instance.monitoringPeriod
        ) * (60000))

        return System.currentTimeMillis() >= end
    }

    fun isPatch(): Boolean {
        return false
    }

    /**
     * Connection state is not stored on this object; it is fetched by id on each call, and id must
     * be non-null.
     */
    fun isConnecting(): Boolean {
        return DeviceUtils.getSelectedDeviceStatus(this.id!!) == DeviceConnectionStatus.CONNECTING
    }

    fun isConnected(): Boolean {
        return DeviceUtils.getSelectedDeviceStatus(this.id!!) == DeviceConnectionStatus.CONNECTED
    }

    /**
     * These model checks are case-sensitive substring matches, and name must be non-null. The
     * matches can overlap; for example, a name containing "BP2A" also satisfies isBPDevice.
     */
    fun isVV330Patch(): Boolean {
        return name!!.contains("VV330")
    }

    fun isVV200Patch(): Boolean {
        return name!!.contains("VV200")
    }

    fun isOximeterDevice(): Boolean {
        return name!!.contains("Pulse Oximeter")
    }

    fun isBPDevice(): Boolean {
        return name!!.contains("BP")
    }

    fun isViatomOximeterDevice(): Boolean {
        return name!!.contains("O2MAX")
    }

    fun isViatomBpDevice(): Boolean {
        return name!!.contains("BP2A")
    }
}
