/*
 * Keeps device state in SharedPrefs and answers questions about it: the device list under
 * DEVICES_LIST, per-device connection info under LOCAL_DEVICE_INFO and per-device battery status
 * under BATTERY_STATUS. Each getter reloads the stored value on every call and scans it in order.
 * The current ECG device is the first device whose name matches the ECG device name and whose
 * stage does not contain the completed value, and most current-patch properties are derived from
 * it. Updates read the stored list or map, change one entry and write the whole value back;
 * connection updates then also publish an event on RxBus. Live patch readings come from
 * Statics.ecgDeviceManager() with fixed fallbacks when it is absent, and a seeding helper fills
 * the SDK database with cloned sample packets.
 */
package com.brinerio.utils

import com.google.gson.Gson
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.devices.EcgDeviceManager
import com.brinerio.models.Device
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceConnectionStatusChanged
import com.brinerio.models.DeviceStage
import com.brinerio.models.DeviceStatus
import com.brinerio.models.LocalDeviceInfo
import com.brinerio.models.MonitoringFrequencyOld
import com.brinerio.models.Status
import com.brinerio.models.TimeUnits
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.SampleRecord
import com.brirotro.sdk.database.VV330PatchData
import com.brirotro.sdk.model.SampleData
import org.apache.commons.collections4.CollectionUtils.isNotEmpty
import timber.log.Timber

class DeviceUtils {
    /**
     * Everything lives in the companion, so these vars are mutable state shared by every caller in
     * the process.
     */
    companion object {
        var isReplaceDevice = false

        var dbDataPurgeStatus = false

        var remainingTime: Long = 0

        var lastIngestedAt = ""

        var lastFlashDataReceivedTime = ""

        var lastLiveDataReceivedTime = ""

        var lastDataSchedularRefreshTime = ""

        var lastAnyDataReceivedTime = ""

        /**
         * Returns current device stage
         */
        val currentDeviceStage: String
            get() {
                // Returns an empty string when there is no current ECG device; otherwise the
                // stored stage must be non-null.
                val device = ecgDevice
                return if (device != null) device.stage!! else ""
            }

        /**
         * Return ECG device (VV330)
         * Skip the completed stage device
         */
        val ecgDevice: Device?
            get() {
                // The list is fetched again on every access, so the result reflects whatever was
                // last stored under DEVICES_LIST, with no cached copy.
                val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                if (isNotEmpty(deviceList)) {
                    for (iDevice in deviceList!!) {
                        // The name comparison ignores case, so "vv330" and "VV330" both match.
                        if (iDevice.name.equals("VV330", ignoreCase = true)) {
                            // Filter out Complete stage devices
                            if (!iDevice.stage!!.contains(DeviceStage.COMPLETED.value)) return iDevice
                        }
                    }
                }
                // Reached when the list is missing or empty, or when every matching device is
                // completed.
                return null
            }

        /**
         * Returns a boolean whether ecg device is in Datasync stage
         */
        val isEcgDeviceInDataSync: Boolean
            get() {
                val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                if (isNotEmpty(deviceList)) {
                    for (iDevice in deviceList!!) {
                        if (iDevice.name.equals("VV330", ignoreCase = true)) {
                            // Unlike ecgDevice, the scan keeps going past a non-completed device
                            // that is not in data sync. A later matching device in data sync can
                            // therefore still make this true.
                            if (!iDevice.stage!!.contains(DeviceStage.COMPLETED.value)) if (iDevice.stage!!.contains(
                                    DeviceStage.DATASYNC.value
                                )
                            ) return true
                        }
                    }
                }
                // False when the list is absent or empty, or when no matching device is both
                // non-completed and in data sync.
                return false
            }

        /**
         * Returns a boolean whether ecg device is in Monitoring stage
         */
        val isEcgDeviceInMonitoring: Boolean
            get() {
                val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                if (isNotEmpty(deviceList)) {
                    for (iDevice in deviceList!!) {
                        if (iDevice.name.equals("VV330", ignoreCase = true)) {
                            // Follows the same pattern as the data-sync check, testing for the
                            // monitoring value instead. The stage is matched by substring, not by
                            // equality.
                            if (!iDevice.stage!!.contains(DeviceStage.COMPLETED.value)) if (iDevice.stage!!.contains(
                                    DeviceStage.MONITORING.value
                                )
                            ) return true
                        }
                    }
                }
                return false
            }

        /**
         * Returns a boolean if ecg device is in completed state
         *
         * @return
         */
        val isEcgDeviceInCompletedStage: Boolean
            get() {
                val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                if (isNotEmpty(deviceList)) {
                    for (iDevice in deviceList!!) {
                        if (iDevice.name.equals("VV330", ignoreCase = true)) {
                            // True if any matching device is completed, even when another matching
                            // device is still active. Both this flag and a non-null ecgDevice can
                            // hold at the same time.
                            if (iDevice.stage!!.contains(DeviceStage.COMPLETED.value)) return true
                        }
                    }
                }
                return false
            }

        /**
         * Returns the number of devices in current assignment plan
         *
         * @return
         */
        val numberOfDevicesForCase: Int
            get() {
                // Counts every stored device whatever its name or stage; 0 when nothing is stored.
                val devices = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                return devices?.size ?: 0
            }

        /**
         * Returns the selected device status
         *
         */
        fun getSelectedDeviceStatus(deviceId: String): DeviceConnectionStatus? {
            // Delegates to the LOCAL_DEVICE_INFO lookup; null when the map is absent or has no
            // entry for this id.
            val localInfo = getLocalDeviceInfoBasedOnDeviceId(deviceId)
            return localInfo
        }

        /**
         * Returns the selected device stage
         *
         */
        fun getSelectedDeviceStage(deviceId: String): String? {
            val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
            if (isNotEmpty(deviceList)) {
                for (iDevice in deviceList!!) {
                    // Ids are compared exactly and the first match wins; null is returned when no
                    // device has the id.
                    if (iDevice.id == deviceId) {
                        return iDevice.stage
                    }
                }
            }
            return null
        }

        /**
         * replaces the stored device having the same id with the given one
         */
        fun updateDevice(newDevice: Device?) {
            val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
            if (isNotEmpty(deviceList)) {
                // Only the first entry with the same id is replaced. If no id matches, the list is
                // written back unchanged, so this cannot add a new device.
                for (index in deviceList!!.indices) {
                    val deviceId = deviceList.get(index).id
                    // The non-null assertion on newDevice is reached only when the stored list is
                    // non-empty; with an empty or absent list a null argument is ignored.
                    if (deviceId == newDevice!!.id) {
                        deviceList.set(index, newDevice)
                        break
                    }
                }
                // The write happens only inside the non-empty branch, so nothing is stored when
                // there was no list to begin with.
                SharedPrefs.put<ArrayList<Device>?>(AppKeys.DEVICES_LIST, deviceList)
            }
        }

        /**
         * returns if device is in live streaming stage
         *
         * @param device
         * @return
         */
        fun isDeviceInLiveStreamingOnGoingStage(device: Device): Boolean {
            // Exact equality, unlike the substring checks in the ecgDevice-based properties above.
            return device.stage == DeviceStage.LIVESTREAMING.value
        }

        fun isDeviceInCompletedStage(device: Device): Boolean {
            // Exact equality, so a stage that merely contains the completed value does not count
            // here.
            return device.stage == DeviceStage.COMPLETED.value
        }

        fun isDeviceInDataSyncStage(device: Device): Boolean {
            // Exact equality on the data-sync value.
            return device.stage == DeviceStage.DATASYNC.value
        }

        /**
         * checks for status of validating on going process
         *
         * @param device
         * @return true if validating ongoing else false
         */
        fun isDeviceStageValidationOnGoing(device: Device): Boolean {
            // Both conditions must hold: stage equals validated and status equals Status.ONGOING.
            return device.stage == DeviceStage.VALIDATED.value && device.status == Status.ONGOING.value
        }

        /**
         * checks for status of initializing on going process is pref
         *
         * @param deviceId
         * @return true if initializing ongoing else false
         */
        fun isDeviceStageInitializationOnGoing(deviceId: String): Boolean {
            // Requires the id to exist in the stored list; a missing id makes the non-null
            // assertion on the next line throw.
            val selectedDevice = getSelectedDevice(deviceId)
            // Compares against DeviceStatus.ONGOING, where the pairing and validation checks use
            // Status.ONGOING.
            return selectedDevice!!.stage == DeviceStage.INITIALIZED.value && selectedDevice.status == DeviceStatus.ONGOING.value
        }

        /**
         * checks for status of pairing on going process is pref
         *
         * @param device
         * @return true if pairing ongoing else false
         */
        fun isDeviceInPairingOnGoingStage(device: Device): Boolean {
            return device.stage == DeviceStage.PAIRED.value && device.status == Status.ONGOING.value
        }

        /**
         * updates  device connection status from callback on user click (connect disconnect)
         * for the selected device
         */
        fun updateSelectedDeviceStatus(
            deviceConnectionStatus: DeviceConnectionStatus,
            deviceId: String,
        ): Device? {
            // When no stored device has this id, updateDeviceStatus receives null, stores nothing,
            // publishes nothing and returns null.
            val currentDevice = getSelectedDevice(deviceId)
            Timber.d("currentDevice %s", currentDevice)
            return updateDeviceStatus(currentDevice, deviceConnectionStatus)
        }

        /**
         * Returns the first VV330 device, whatever its stage
         */
        val vV330Device: Device?
            get() {
                // Returns the first device with the matching name even if it is completed, whereas
                // ecgDevice skips completed devices.
                val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
                if (isNotEmpty(deviceList)) {
                    for (iDevice in deviceList!!) {
                        if (iDevice.name.equals("VV330", ignoreCase = true)) {
                            return iDevice
                        }
                    }
                }
                return null
            }

        private fun getLocalDeviceInfoBasedOnDeviceId(deviceId: String?): DeviceConnectionStatus? {
            val localDeviceInfo = SharedPrefs.get(AppKeys.LOCAL_DEVICE_INFO)
            if (localDeviceInfo != null) {
                // The stored map is keyed by device id and holds one LocalDeviceInfo per device.
                val connectionInfos = localDeviceInfo as HashMap<String?, LocalDeviceInfo>
                // A null deviceId simply looks up the null key.
                val localDeviceInfoObject = connectionInfos[deviceId]
                if (localDeviceInfoObject != null) {
                    return localDeviceInfoObject.connectionStatus
                }
            }
            return null
        }

        /**
         * returns the stored device with the given id
         *
         * @return
         */
        internal fun getSelectedDevice(currentDeviceId: String?): Device? {
            // The same linear id scan as getSelectedDeviceStage, but it returns the whole Device.
            val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
            if (isNotEmpty(deviceList)) {
                for (iDevice in deviceList!!) {
                    if (iDevice.id == currentDeviceId) {
                        return iDevice
                    }
                }
            }
            return null
        }

        /**
         * updates  device connection status from callback on user click (connect disconnect)
         * and also when user taps device in Patch list
         */
        private fun updateDeviceStatus(
            device: Device?,
            deviceConnectionStatus: DeviceConnectionStatus,
        ): Device? {
            Timber.d("Updating Device Status %s ", deviceConnectionStatus)
            // A null device skips all storage and the event, and null is returned.
            if (device != null) {
                val connectionInfos = SharedPrefs.get(AppKeys.LOCAL_DEVICE_INFO)
                val localDeviceInfo: LocalDeviceInfo
                val deviceInfoMap: HashMap<String?, LocalDeviceInfo?>?
                if (connectionInfos != null) {
                    // The existing entry for this device is reused so that its other fields
                    // survive; a fresh LocalDeviceInfo is used only when there is none.
                    deviceInfoMap = connectionInfos as HashMap<String?, LocalDeviceInfo?>?
                    localDeviceInfo = deviceInfoMap!!.get(device.id) ?: LocalDeviceInfo()
                } else {
                    // No stored map yet: start with an empty map and a new info object.
                    localDeviceInfo = LocalDeviceInfo()
                    deviceInfoMap = HashMap()
                }

                // update device connected state in the stored local device info
                localDeviceInfo.connectionStatus = deviceConnectionStatus
                // Requires a non-null device id, because the map is keyed by it.
                deviceInfoMap[device.id!!] = localDeviceInfo
                // The whole map is written back, so entries for other devices are kept.
                SharedPrefs.put<HashMap<String?, LocalDeviceInfo?>?>(AppKeys.LOCAL_DEVICE_INFO, deviceInfoMap)

                // The event is published only after the map has been stored, and it carries the
                // new status.
                RxBus.publish(DeviceConnectionStatusChanged(deviceConnectionStatus))
                Timber.d("UpdatedDeviceState : %s", device)
            }
            return device
        }

        /**
         * Returns the bluetooth signature of the current patch
         */
        val macAddressOfCurrentPatch: String
            get() {
                // Stays empty when there is no current ECG device.
                var macAddress = ""
                val currentEcgDevice = ecgDevice
                if (currentEcgDevice != null) macAddress = currentEcgDevice.deviceAddress
                return macAddress
            }

        ////-------------- Device Battery Status -----------////

        /**
         * stores the battery status of the device it belongs to
         */
        fun updateDeviceBatteryStatus(deviceBatteryStatus: DeviceBatteryStatus) {
            Timber.d("Updating Device battery Status %s ", deviceBatteryStatus)
            // Battery statuses are kept in a map keyed by device id, stored under BATTERY_STATUS.
            val batteryConnectionInfos = SharedPrefs.get(AppKeys.BATTERY_STATUS)
            val batteryInfoMap: HashMap<String?, DeviceBatteryStatus>?
            if (batteryConnectionInfos != null) {
                batteryInfoMap =
                    batteryConnectionInfos as HashMap<String?, DeviceBatteryStatus>?
            } else {
                batteryInfoMap = HashMap()
            }
            // The device id inside the status is the key and must be non-null; a newer status for
            // the same device overwrites the older one.
            batteryInfoMap!![deviceBatteryStatus.device.id!!] = deviceBatteryStatus
            // The full map is stored again, keeping entries for other devices.
            SharedPrefs.put<HashMap<String?, DeviceBatteryStatus>?>(
                AppKeys.BATTERY_STATUS,
                batteryInfoMap
            )
        }

        /**
         * Returns the battery connection status
         *
         */
        fun getDeviceBatteryStatus(deviceId: String): DeviceBatteryStatus? {
            // Null when no battery map has been stored; otherwise the entry for this id, which may
            // itself be null.
            if (SharedPrefs.get(AppKeys.BATTERY_STATUS) != null) {
                val batteryConnectionInfos =
                    SharedPrefs.get(AppKeys.BATTERY_STATUS) as HashMap<String?, DeviceBatteryStatus?>?
                return batteryConnectionInfos!![deviceId]
            }
            return null
        }

        ////-------------- Device Battery Status -----------////

        /**
         * returns Monitoring frequency in terms of minutes
         *
         * @return
         */
        fun getPatchMonitoringPeriodInMin(deviceId: String): Int {
            // Finds the device by exact id and converts its monitoring period to minutes; returns
            // 0 when the id is not found.
            val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
            if (isNotEmpty(deviceList)) {
                for (iDevice in deviceList!!) {
                    if (iDevice.id == deviceId) {
                        iDevice.instance.monitoringPeriod
                        return getMonitoringFrequency(iDevice.instance.monitoringPeriod)
                    }
                }
            }
            return 0
        }

        /**
         * returns ecg device monitoring period
         *
         * @return
         */
        val vV330MonitoringPeriodInMin: Int
            get() {
                // Stays null when there is no current ECG device or no instance, and a null period
                // converts to 0 below.
                var monitoringFrequency: MonitoringFrequencyOld? = null
                val ecgDevice = ecgDevice
                if (ecgDevice != null) {
                    val deviceInstance = ecgDevice.instance
                    if (deviceInstance != null) {
                        monitoringFrequency = deviceInstance.monitoringPeriod
                    }
                }
                // Example: a monitoring period of 2 HOURS gives 120.
                return getMonitoringFrequency(monitoringFrequency)
            }

        /**
         * returns Monitoring frequency in terms of minutes
         *
         * @return
         */
        fun getMonitoringFrequency(frequencyObject: MonitoringFrequencyOld?): Int {
            // Converts to whole minutes with integer division, so sub-minute remainders are
            // dropped.
            Timber.d("Monitoring Duration %s", frequencyObject?.duration)
            if (frequencyObject != null) {
                val duration = frequencyObject.duration
                val timeUnits = frequencyObject.durationUnits
                when (timeUnits) {
                    // Example: a duration of 3 hours gives 180 minutes.
                    TimeUnits.HOURS -> return duration!! * 60
                    TimeUnits.MINUTES -> return duration!!
                    // Example: 90 seconds gives 1 and 30 seconds gives 0, because integer division
                    // truncates.
                    TimeUnits.SECONDS -> return duration!! / 60
                    // Example: 150000 milliseconds gives 2.
                    TimeUnits.MILLISECONDS -> return duration!! / 60000
                    else -> {}
                }
            }
            // Reached for a null object, for null units or for any other unit value.
            return 0
        }

        /**
         * returns the current running ecg device patch id
         *
         * @return
         */
        val currentPatchId: String
            get() {
                // Empty string when there is no current ECG device; otherwise the patch id from
                // its instance.
                var patchId = ""
                val currentDevice = ecgDevice
                patchId = if (currentDevice != null) currentDevice.instance.patchId else ""
                return patchId
            }

        /**
         * returns the current running ecg device id
         *
         * @return
         */
        val currentDeviceId: String
            get() {
                var deviceId = ""
                val curentDevice = ecgDevice
                // The current device's id must be non-null when a current device exists.
                deviceId = if (curentDevice != null) curentDevice.id!! else ""
                return deviceId
            }

        /**
         * Returns the connection status message of the current ecg device
         */
        val patchConnectionStatus: String
            get() {
                val currentEcgDevice = ecgDevice
                var connectionStatus = ""
                if (currentEcgDevice != null) {
                    // Looks up the stored connection status for the current device; the message
                    // stays empty when none is stored.
                    val selectedDeviceStatus = getSelectedDeviceStatus(currentEcgDevice.id!!)
                    if (selectedDeviceStatus != null) {
                        // The message must be non-null whenever a status is stored.
                        connectionStatus = selectedDeviceStatus.connectionStatusMessage()!!
                    }
                }
                return connectionStatus
            }

        /**
         * Returns the lead status computed by the ecg device manager
         */
        val computedLeadStatus: Boolean
            get() {
                // The manager is fetched on each access and may be absent.
                val ecgDeviceManager: EcgDeviceManager? = Statics.ecgDeviceManager()
                if (ecgDeviceManager != null) {
                    return ecgDeviceManager.getLeadHealthStatus()
                }
                AppLogUtilities.logI("DeviceUtils ecgDeviceManager is null")
                Timber.d("DeviceUtils ecgDeviceManager is null")
                // A missing manager is logged to both loggers and reported as false rather than as
                // an error.
                return false
            }

        /**
         * Returns the lead status reported by the patch
         */
        val patchLeadStatus: Boolean
            get() {
                // Same fallback as computedLeadStatus, but it reads the lead state reported by the
                // patch through isLeadOn.
                val ecgDeviceManager: EcgDeviceManager? = Statics.ecgDeviceManager()
                if (ecgDeviceManager != null) {
                    return ecgDeviceManager.isLeadOn()
                }
                AppLogUtilities.logI("DeviceUtils getPatchLeadStatus is null")
                Timber.d("DeviceUtils getPatchLeadStatus is null")
                return false
            }

        /**
         * Returns the battery percentage of the patch, 0 when no ecg device manager exists
         */
        val patchPatchBatteryPercentage: Int
            get() {
                // Returns the manager's getIntermittentState value, or 0 when no manager exists.
                val ecgDeviceManager: EcgDeviceManager? = Statics.ecgDeviceManager()
                if (ecgDeviceManager != null) {
                    return ecgDeviceManager.getIntermittentState()
                }
                return 0
            }

        /**
         * Returns the number of records in the sdk database
         */
        fun getDBCount(): Long? {
            // Null when the DAO is not available; otherwise its row count.
            return DaoProvider.ecgDataDaoOrNull?.count
        }

        /**
         * Returns the live streaming start time of the device in millis
         */
        fun getLiveStreamingTime(deviceId: String): Long {
            // Converts the stored live-streaming start timestamp with TimeUtils; 0 when the id is
            // not in the list.
            val deviceList = SharedPrefs.get(AppKeys.DEVICES_LIST) as ArrayList<Device>?
            if (isNotEmpty(deviceList)) {
                for (iDevice in deviceList!!) {
                    if (iDevice.id == deviceId) {
                        return TimeUtils.timeStampToMillis(iDevice.liveStreamingStartTime)
                    }
                }
            }
            return 0L
        }

        /**
         * Fills the sdk database with dummy ECG packets, one second apart,
         * cycling through four patch names
         */
        fun dumpDummyData(recordCount: Int) {
            val sdkDatabase = DaoProvider
            // The DAO provider is initialized with the application context before any DAO is used.
            sdkDatabase.initialize(Statics.APP.applicationContext)
            val deviceNames = arrayOf("patchA", "patchB", "patchC", "patchD")
            // The top-level time field is concatenated in at run time, so the parsed template
            // carries the current millis.
            val samplePacketJson = "{\"deviceID\":\"F5:43:AA:B2:CC:EE\",\"deviceModel\":\"VV330_1\",\"deviceName\":\"ECGRec_202226/C886664\",\"deviceSN\":\"202226/C886664\",\"extras\":{\"time\":1669375223275,\"acc\":[{\"x\":-1121,\"y\":1615,\"z\":599},{\"x\":-1051,\"y\":1586,\"z\":675},{\"x\":-1026,\"y\":1641,\"z\":708},{\"x\":-1038,\"y\":1598,\"z\":766},{\"x\":-1039,\"y\":1583,\"z\":740}],\"activity\":false,\"rwl\":[57,-1,-1,-1,-1],\"fwVer\":\"2.2.0.0047\",\"ecg\":[73,81,87,110,120,128,148,168,198,238,258,284,293,312,304,286,261,227,187,153,121,97,80,68,66,69,67,72,72,73,70,71,62,63,60,55,58,48,42,42,34,32,30,29,3,18,12,16,14,-14,13,3,-4,-14,18,307,666,787,392,-50,-75,28,40,28,27,30,35,38,44,50,53,63,76,91,103,115,146,164,205,236,265,282,290,292,285,262,227,192,150,122,88,67,60,50,53,57,57,63,64,50,57,54,53,53,50,39,37,35,29,30,30,28,12,9,15,2,-17,1,-8,5,0,-20,-5,-6,-14,-14,7,295],\"hr\":108,\"accAccuracy\":2048,\"ecgFrequency\":128,\"dataStreamMode\":\"FullDualMode\",\"battery\":38,\"rmssd\":44,\"protocol\":\"0x50\",\"leadOn\":true,\"crc\":true,\"temperature\":35.5,\"accActivity\":0,\"rssi\":-63,\"magnification\":1000,\"hwVer\":\"08\",\"denoiseEcg\":[-93,-85,-79,-57,-47,-39,-18,1,31,72,93,121,131,152,147,132,110,80,44,14,-13,-32,-44,-52,-49,-42,-39,-30,-26,-21,-20,-15,-21,-17,-18,-20,-15,-24,-28,-27,-35,-37,-39,-40,-67,-54,-61,-59,-63,-94,-69,-82,-92,-105,-76,209,565,684,286,-157,-184,-82,-72,-86,-89,-88,-85,-83,-79,-76,-75,-67,-56,-43,-32,-22,7,23,64,94,123,140,149,153,147,127,95,63,24,0,-29,-46,-49,-54,-47,-38,-34,-24,-19,-29,-18,-18,-15,-12,-12,-21,-21,-21,-25,-23,-22,-24,-40,-43,-38,-52,-72,-56,-67,-56,-64,-87,-75,-79,-90,-93,-76,208],\"rri\":[531,539,0,0,0],\"accStepOffset\":0,\"deviceInfo\":\"{\\\"accSamplingEnable\\\":1,\\\"samplingMultiple\\\":1,\\\"magnification\\\":1000,\\\"hasHR\\\":0,\\\"accChipTempCalibration\\\":0,\\\"manufacturer\\\":\\\"VIVALINK\\\",\\\"hwVersion\\\":\\\"08\\\",\\\"leadOffAccEnable\\\":0,\\\"encryption\\\":1,\\\"batteryStatus\\\":\\\"NOT_INCHARGING\\\",\\\"patchLeadStatus\\\":1,\\\"options\\\":{\\\"autoConnect\\\":1,\\\"connectRetry\\\":6,\\\"connectTimeout\\\":10000,\\\"extras\\\":{},\\\"rssiThreshold\\\":-95,\\\"serviceDiscoverRetry\\\":3,\\\"serviceDiscoverTimeout\\\":30000},\\\"accSampleFrequency\\\":5,\\\"patchSamplingStatus\\\":1,\\\"model\\\":\\\"VV330_1\\\",\\\"ecgSamplingFrequency\\\":128,\\\"accSamplingAccuracy\\\":2048,\\\"fwVersion\\\":\\\"2.2.0.0047\\\",\\\"sn\\\":\\\"202226/C886664\\\",\\\"productType\\\":0,\\\"batteryLevel\\\":2}\",\"receiveTime\":1669375225471,\"accStepTotal\":0,\"accFrequency\":5,\"flash\":true,\"rr\":16,\"avRR\":-10001,\"activityScore\":1,\"posture\":3,\"ecgInMillivolt\":[0.073,0.081,0.087,0.11,0.12,0.128,0.148,0.168,0.198,0.238,0.258,0.284,0.293,0.312,0.304,0.286,0.261,0.227,0.187,0.153,0.121,0.097,0.08,0.068,0.066,0.069,0.067,0.072,0.072,0.073,0.07,0.071,0.062,0.063,0.06,0.055,0.058,0.048,0.042,0.042,0.034,0.032,0.03,0.029,0.003,0.018,0.012,0.016,0.014,-0.014,0.013,0.003,-0.004,-0.014,0.018,0.307,0.666,0.787,0.392,-0.05,-0.075,0.028,0.04,0.028,0.027,0.03,0.035,0.038,0.044,0.05,0.053,0.063,0.076,0.091,0.103,0.115,0.146,0.164,0.205,0.236,0.265,0.282,0.29,0.292,0.285,0.262,0.227,0.192,0.15,0.122,0.088,0.067,0.06,0.05,0.053,0.057,0.057,0.063,0.064,0.05,0.057,0.054,0.053,0.053,0.05,0.039,0.037,0.035,0.029,0.03,0.03,0.028,0.012,0.009,0.015,0.002,-0.017,0.001,-0.008,0.005,0.0,-0.02,-0.005,-0.006,-0.014,-0.014,0.007,0.295],\"tempCompensation\":0.0,\"tempInCompensation\":35.5},\"id\":0,\"time\":" +
                System.currentTimeMillis() + "}"
            val gson = Gson()
            val dataDao = sdkDatabase.ecgDataDao
            // The template is parsed once, and every record below starts from
            // samplePacket.clone().
            val samplePacket = gson.fromJson(samplePacketJson, SampleData::class.java) as SampleData
            val packets = ArrayList<VV330PatchData>()
            // Tops the table up towards recordCount. The range is inclusive, so with recordCount
            // 1000 and 200 existing rows it runs 801 times (index 0 to 800). If the count already
            // exceeds recordCount the range is empty.
            for (index in 0..recordCount - dataDao?.count!!) {
                // Records are spaced one second apart from now; for example, index 3 gets now plus
                // 3000 ms.
                val packetTime = System.currentTimeMillis() + 1000 * index
                val newPacket = samplePacket.clone()
                newPacket.time = packetTime.toString().toLong()
                val extras: MutableMap<String, Any> = newPacket.extras
                // extras["time"] receives the same millis as the packet time, stored as a string.
                extras["time"] = packetTime.toString().toLong().toString()
                // Device names cycle every four records; for example, index 5 gives patchB.
                newPacket.deviceName = deviceNames[(index % 4).toInt()]
                try {
                    packets.add(VV330PatchData(SampleRecord(newPacket), null))
                    // insert in batches of 500 packets
                    if (packets.size % 500 == 0) {
                        dataDao.insertAll(packets)
                        Timber.d("Inserted: %s", dataDao.count)
                        packets.clear()
                    }
                } catch (e: Exception) {
                    // A failure while adding or inserting is logged and the loop continues with
                    // the next index.
                    Timber.e(e)
                }
            }
            // Writes the remainder that is left below a full batch of 500; this may be an empty
            // list.
            dataDao.insertAll(packets)
            Timber.d("Inserted: %s", dataDao.count)
        }
    }
}
