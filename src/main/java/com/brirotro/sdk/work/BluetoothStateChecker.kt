/*
 * Checks the Bluetooth adapter and reacts on the app bus. When Bluetooth is on and the ECG device
 * is in the monitoring, data-sync or live-streaming stage but neither connected nor connecting, it
 * publishes a connect event. When Bluetooth is off and the stored active case has not completed,
 * it publishes a Bluetooth-off state. In every other case it only logs.
 */
package com.brirotro.sdk.work

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.EcgEvents
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.utils.DeviceUtils
import timber.log.Timber

object BluetoothStateChecker {
    private val tag = BluetoothStateChecker::class.java.simpleName
    fun checkBluetoothState() {
        val context = Statics.APP.applicationContext
        val bm = context
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val ba = bm.adapter
        // A device with no Bluetooth adapter is treated as disabled.
        var isBLEEnabled = ba?.isEnabled ?: false
        if (!isBLEEnabled) {
            // From Android 12 on, a missing BLUETOOTH_CONNECT permission ends the check early,
            // with no event published and nothing logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
            }
            // The adapter state is read again once the permission is confirmed; this reading
            // decides which branch runs.
            isBLEEnabled = ba?.isEnabled ?: false
        }
        Timber.v("$tag is-bluetooth-on %s", isBLEEnabled)
        if (isBLEEnabled) {
            val ecgDevice = DeviceUtils.ecgDevice
            if (ecgDevice != null) {
                Timber.v("$tag ecg-device is not null")
                // Any stage other than these three leaves the device alone.
                if (ecgDevice.isDeviceInMonitoringStartedStage() || ecgDevice.isDeviceInDataSyncStartedStage() || ecgDevice.isDeviceInLiveStreamingOnGoingStage()) {
                    Timber.v("$tag ecg-device is in monitoring stage or data-sync stage")
                    val deviceId = ecgDevice.id
                    if (deviceId != null) {
                        val connectionStatus =
                            DeviceUtils.getSelectedDeviceStatus(deviceId)
                        // A device with no id or no known status is skipped without publishing
                        // anything.
                        if (connectionStatus != null) {
                            // Connected or connecting devices are not asked to connect again,
                            // which avoids duplicate connection attempts.
                            if (connectionStatus == DeviceConnectionStatus.CONNECTED || connectionStatus == DeviceConnectionStatus.CONNECTING) {
                                Timber.v("$tag connection-status is either connected or connecting so not calling connect")
                            } else {
                                Timber.v("$tag connection-status is neither connected nor connecting so will call to connect")
                                // event type 8 asks the ECG device to connect
                                RxBus.publish(
                                    EcgEvents(
                                        8,
                                        null
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } else {
            Timber.v("$tag connection-status calling bluetooth not enabled ")
            val activeCase =
                SharedPrefs.get(AppKeys.ACTIVE_CASE) as CaseInititaliseResponse?
            if (activeCase != null && !activeCase.isInCompletedStage()) {
                RxBus.publish(BluetoothState(false))
            }
        }
    }
}
