/*
 * Drives one ECG patch through the BLE SDK client: it scans, connects, sends numbered commands,
 * receives battery, lead and sample callbacks, and runs firmware OTA updates. Control comes in as
 * EcgEvents on the RxBus. init3 subscribes to them on the io scheduler, and onEcgEvent routes each
 * one to a private helper that calls the SDK. SDK callbacks in scanListener, EcgConnectListener
 * and dataReceiveListener publish ScanEvent, ConnectEvent, EcgResponseEvents and further EcgEvents
 * back onto the bus, so a connection advances as a chain: service ready starts the baseline
 * remover, and device ready opens flash, queries its count, then erases it or registers the data
 * receiver. Live samples feed a shared lead counter that getLeadHealthStatus turns into a
 * percentage, and flash samples are written to the database while a case is active. init3 must run
 * before any connect, because it creates the connect listener and the SDK configuration.
 */
package com.brinerio.devices

import android.content.Context
import android.text.TextUtils
import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.ConnectEvent
import com.brinerio.events.DbCountEvent
import com.brinerio.events.EcgEvents
import com.brinerio.events.EcgResponseEvents
import com.brinerio.events.UpdateIngestionConfigScheduler
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceBattery
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceCurrentBattery
import com.brinerio.models.DeviceHardwareInfo
import com.brinerio.models.EcgDevice
import com.brinerio.models.EcgErrorResponse
import com.brinerio.models.EcgLeadStatus
import com.brinerio.models.Error
import com.brinerio.models.LastUpdatedVitals
import com.brinerio.models.ScanEvent
import com.brinerio.monitors.EcgPatchDataMonitor
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.VigoUtilBase
import com.brirotro.sdk.Callback
import com.brirotro.sdk.CommandRequest
import com.brirotro.sdk.DataReceiveListener
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.ble.BluetoothConnectListener
import com.brirotro.sdk.ble.BluetoothScanListener
import com.brirotro.sdk.ble.ota.OTAListener
import com.brirotro.sdk.common.ble.connect.BleConnectOptions
import com.brirotro.sdk.common.ble.scan.ScanOptions
import com.brirotro.sdk.common.ble.utils.BluetoothUtils
import com.brirotro.sdk.device.vv330.VV330Manager
import com.brirotro.sdk.model.BatteryInfo
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.DeviceModel
import com.brirotro.sdk.model.PatchStatusInfo
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.open.BaseLineRemover
import com.brirotro.sdk.open.config.ClockSyncConfig
import com.brirotro.sdk.open.config.LocationGrantConfig
import com.brirotro.sdk.open.config.NetworkGrantConfig
import com.brirotro.sdk.utils.GSON
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.DeviceLeadData
import com.brirotro.sdk.database.ECGLeadStatus
import com.brirotro.sdk.database.SampleRecord
import com.brirotro.sdk.database.VV330PatchData
import com.brirotro.sdk.scheduling.LeadHealthScheduler
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances depend on init3 being called first. ecgConnectListener is lateinit and context stays
 * null until then, and the connect calls and connected-state checks both rely on them.
 */
open class EcgDeviceManager {
    internal val logTag = EcgDeviceManager::class.java.simpleName

    /**
     * Set to true by the DESTROY event before the stop-sampling command is sent. Nothing in this
     * class resets it or reads it.
     */
    internal var isDestroyed = AtomicBoolean(false)
    /**
     * True between the scan listener's onStart and its onStop or onError. startScan2 sends no new
     * SDK scan while it is set.
     */
    private var isScanning = AtomicBoolean(false)
    /**
     * Holds the last battery percent seen by onBatteryChange, or -1 after markIntermittent.
     * Because it starts at 0, a first reading of 0 triggers no status update, while any other
     * first reading does.
     */
    private var  intermittentState = 0

    companion object {
        /**
         * Counts live lead-on samples since resetLeadCounter. It lives in the companion, so every
         * instance adds to and reads the same value.
         */
        var leadCounter : Int = 0;
    }

    /**
     * Only found devices of these models produce a ScanEvent. The connect-by-patch-name step in
     * onDeviceFound does not check the model.
     */
    private var supportedModels = arrayOf(DeviceModel.VV330, DeviceModel.VV330_1, DeviceModel.VV330_2)

    /**
     * Holds the EcgEvents subscription made in init3. Each init3 call disposes it and replaces it,
     * so events are not handled twice after a second init3.
     */
    private var eventSubscription: io.reactivex.disposables.Disposable? = null

    private var context: Context? = null

    /**
     * Created in init3 and shared by every connect call and by the SDK's resume listener. A
     * connect made before init3 fails because this property is still unset.
     */
    private lateinit var ecgConnectListener: BluetoothConnectListener
    /**
     * Null until an INIT_BASELINE_REMOVER event arrives, which onServiceReady publishes. Live
     * samples received before then are counted but not passed to a remover.
     */
    private var baseLineRemover: BaseLineRemover? = null
    /**
     * Holds the lead state from the latest lead callback or patch-status reply. isLeadOn reads it.
     */
    private var leadStatus = EcgLeadStatus(false)


    /**
     * Scan an ECG device for devices detected nearby
     */
    private val scanListener = object : BluetoothScanListener {
        // When the found name equals the selected device's patchId, this connects at once.
        // Separately, it publishes ScanEvent code 1 for supported models only, so a device that
        // matches both is connected and also reported.
        override fun onDeviceFound(ecgDev: Device) {
            val ecgDevice =
                EcgDevice(ecgDev.id, ecgDev.name, ecgDev.rssi, ecgDev.extras)
            DeviceUtils.ecgDevice?.instance?.patchId?.let {
                if(it == ecgDev.name) {
                    AppLogUtilities.logI("$logTag BluetoothScanListener required device onDeviceFound -- so connecting to ${ecgDevice.id}")
                    Timber.i("BluetoothScanListener required device onDeviceFound -- so connecting to ${ecgDevice.id}")
                    connectToVV330Device(ecgDev)
                }
            }

            AppLogUtilities.logI("$logTag BluetoothScanListener onDeviceFound ${ecgDevice.id}")
            Timber.i("$logTag BluetoothScanListener onDeviceFound ${ecgDevice.id}")
            if (supportedModels.contains(ecgDev.model)) {
                val event = ScanEvent(1, ecgDevice)
                RxBus.publish(event)
            }

        }

        // Clears the scanning flag so that a later START_SCAN can scan again. It then publishes
        // ScanEvent code 2 carrying an Error with the SDK code and message.
        override fun onError(state: Int, msg: String) {
            isScanning.set(false)

            AppLogUtilities.logV("$logTag BluetoothScanListener state code $state and on_error $msg")
            Timber.i("$logTag BluetoothScanListener state on_error %s", msg)

            EventsUtils.sendEventWithData("PatchScanFailed",  "Error code $state and Error message $msg")
            val event = ScanEvent(2, Error(state, msg))
            RxBus.publish(event)
        }

        // Publishes ScanEvent code 0 with no device, then marks scanning so that repeated
        // START_SCAN events are ignored until stop or error.
        override fun onStart() {
            Timber.i("$logTag BluetoothScanListener onStart ")
            AppLogUtilities.logI("$logTag BluetoothScanListener onStart ")
            EventsUtils.sendInsightEvent("PatchScanStarted")
            val event = ScanEvent(0, null)
            RxBus.publish(event)
            isScanning.set(true)
        }

        // The flag is cleared before repeatScan runs, because the START_SCAN that repeatScan may
        // publish reaches startScan2, which checks the flag. ScanEvent code 2 here has a null
        // payload, which is the only thing that tells it apart from the error case.
        override fun onStop() {
            isScanning.set(false)

            Timber.i("$logTag BluetoothScanListener state on_stop ")
            AppLogUtilities.logV("$logTag BluetoothScanListener state on_stop")
            repeatScan()

            EventsUtils.sendInsightEvent("PatchScanStopped")
            val event = ScanEvent(2, null)
            RxBus.publish(event)
        }
    }

    /**
     * Requests a new scan when the selected patch is neither connected nor connecting
     */
    private fun repeatScan() {
        val selectedDevice = DeviceUtils.ecgDevice
        // With no selected patch id there is nothing to look for, so no rescan happens. Scans
        // repeat, each one ending after the 20000 ms timeout set in startScan2, until the patch
        // reaches CONNECTING or CONNECTED.
        if (selectedDevice?.instance?.patchId != null) {
            // A selected device that has a patchId is assumed to have a non-null id as well. A
            // null status skips the rescan; only a known status other than CONNECTED or CONNECTING
            // publishes START_SCAN.
            val selectedDeviceStatus = DeviceUtils.getSelectedDeviceStatus(selectedDevice.id!!)
            if (selectedDeviceStatus != null && selectedDeviceStatus != DeviceConnectionStatus.CONNECTED
                && selectedDeviceStatus != DeviceConnectionStatus.CONNECTING) {
                Timber.v("EcgDeviceManager repeating the scan as device was not in range")
                AppLogUtilities.logV("$logTag EcgDeviceManager repeating the scan as device was not in range")
                RxBus.publish(EcgEvents(EcgEvents.START_SCAN, null))
            }
        }
    }

    /**
     * Copies the asset into the cache directory under a fixed file name, but only when that file
     * is missing. An existing cache file is returned as is, with no check of its content. Stream
     * errors reach the caller; in checkFirmwareUpdates that publishes response code 16 and ends
     * the check.
     */
    private fun copyFirmwareFromAssets(context: Context, assetFileName: String): File {
        val file = File(context.cacheDir, "vv3xx_FW_v3.0.0.0022_app.zip")
        if (!file.exists()) {
            FileOutputStream(file).use { output ->
                context.assets.open(assetFileName).use { input ->
                    input.copyTo(output)
                }
            }
        }
        return file
    }

    /**
     * Handles all the callbacks received from the device
     */
    private val dataReceiveListener: DataReceiveListener = object : DataReceiveListener {
        // Reads the BatteryInfo stored under the "data" key and ignores any other value. Every
        // reading publishes DeviceBattery, but the selected device's stored status is updated and
        // published only when the percent differs from intermittentState. Example: readings 80,
        // 80, 79 publish DeviceBatteryStatus twice, for 80 and for 79. After markIntermittent sets
        // -1, the next 79 publishes again.
        override fun onBatteryChange(device: Device, data: Map<String, Any>) {
            data["data"]?.let {
                if(it is BatteryInfo) {
                    val batteryInfo = BatteryReading()
                    batteryInfo.device = device
                    batteryInfo.batteryInfo = it

                    Timber.v("$logTag ECG VV330 battery %s", it.percent)
                    RxBus.publish(DeviceBattery(it.percent))

                    if(intermittentState != it.percent) {
                        if (DeviceUtils.ecgDevice != null) {
                            // The stored status is keyed to the selected device from DeviceUtils,
                            // not to the device in the callback.
                            val batteryStatus = DeviceBatteryStatus(DeviceUtils.ecgDevice!!, it.percent)
                            DeviceUtils.updateDeviceBatteryStatus(batteryStatus)
                            RxBus.publish(batteryStatus)
                        }
                    }
                    // Updated even when no device is selected. A percent that arrives with no
                    // selected device is therefore not published again later unless the value
                    // changes.
                    intermittentState = it.percent

                }
            }
        }

        override fun onDeviceInfoUpdate(device: Device, data: Map<String, Any>) {
            Timber.v("$logTag onDeviceInfoUpdate updated")
            AppLogUtilities.logV("$logTag onDeviceInfoUpdate updated")
        }

        override fun onFlashStatusChange(device: Device, avalibleFlashBlockNum : Int) {
            Timber.v("remainder Flash Block num = %s", avalibleFlashBlockNum)
            AppLogUtilities.logV("$logTag onFlashStatusChange remainder Flash Block num = $avalibleFlashBlockNum")
        }

        // Marks flash upload as done, then asks for the flash count again through GET_FLASH_COUNT.
        // That reply drives the storage check and DbCountEvent.
        override fun onFlashUploadFinish(device: Device) {
            Timber.v("remainder Flash Block num finished")
            Timber.v("flashDataUploaded true")
            AppLogUtilities.logV("$logTag onFlashStatusChange remainder Flash Block num finished and flashDataUploaded true")
            EcgPatchDataMonitor.setFlashDataUploaded(true)
            RxBus.publish(EcgEvents(EcgEvents.GET_FLASH_COUNT, device))
        }

        // Records the new lead state in order: this manager's leadStatus, then LastUpdatedVitals,
        // then (while an active case exists) a lead-status row keyed by case number, time and
        // patch name. It then publishes EcgLeadStatus. Only a lead-on change requests the
        // ingestion scheduler update.
        override fun onLeadStatusChange(device: Device, isLeadOn: Boolean) {
            val deviceLeadStatus = DeviceLeadStatus2()

            deviceLeadStatus.device = device
            deviceLeadStatus.leadOn = isLeadOn

            leadStatus = EcgLeadStatus(isLeadOn)
            LastUpdatedVitals.INSTANCE.setEcgLeadStatus(EcgLeadStatus(isLeadOn))
            Timber.v("------------ Lead changed %s", isLeadOn)
            AppLogUtilities.logV("$logTag onLeadStatusChange Lead changed $isLeadOn")
            EventsUtils.sendEventWithKeyValue("LeadStatusChanged", "patchLiveLeadStatus",
                isLeadOn)
            // The DAO provider is initialised here on demand, because this callback can arrive
            // while ecgDataDao is still null. The insert below then takes leadStatusDao with !!,
            // assuming initialisation has provided it.
            if(DaoProvider.ecgDataDao== null)
                DaoProvider.initialize(Statics.APP.applicationContext)
            if(SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)!=null){
                DaoProvider.leadStatusDao!!.insert(DeviceLeadData(ECGLeadStatus(
                    SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)!!.caseNumber, isLeadOn, System.currentTimeMillis(), device.name)))
            }

            RxBus.publish(EcgLeadStatus(isLeadOn))

            if (isLeadOn){
                AppLogUtilities.logD("$logTag Lead On status - $isLeadOn and call triggerDataIngestionScheduleWorker called")
                Timber.d("$logTag Lead On status - $isLeadOn and call triggerDataIngestionScheduleWorker called")
                RxBus.publish(UpdateIngestionConfigScheduler(0,"deviceConnected"))
            }
        }

        // Stamps the any-data time on every callback, whatever the map holds, then hands the map
        // to handleSample.
        override fun onReceiveData(device: Device, data: Map<String, Any>) {
            DeviceUtils.lastAnyDataReceivedTime = Date().toString()
            val sampleData = SampleDataHolder()
            sampleData.device = device
            sampleData.data = data
            Timber.v("sampleData live %s %s", sampleData.device, sampleData.data)

            handleSample(sampleData.data!!)

        }
    }

    /**
     * Handles only a SampleData stored under "data", only while an active case exists, and only
     * when the sample has a "time" extra; everything else is dropped. Flash samples are written to
     * the database. Live samples are counted for lead health and passed to the baseline remover.
     */
    private fun handleSample(data: Map<String, Any>) {
        val sampleData = data["data"] as SampleData? ?: return
        Timber.v("------------ sample data b4 filter -------------- %s", sampleData.toString())
        if(SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE) != null) {
            if (sampleData.extras["time"] != null) {
                if (sampleData.isFlash) {
                    // store sample data in flash table
                    try {
                        DeviceUtils.lastFlashDataReceivedTime = Date().toString()
                        // Round-trips "time" through parseLong and back to a string, so a value
                        // such as "0042" is stored as "42". A non-numeric value throws
                        // NumberFormatException into the catch below, and that sample is not
                        // stored.
                        sampleData.extras.put(
                            "time", java.lang.String.valueOf(
                                java.lang.Long.parseLong(
                                    sampleData.extras["time"].toString()
                                )
                            )
                        )
                        // This lazily creates the database if needed before the insert. The insert
                        // after it still assumes DaoProvider.ecgDataDao is non-null.
                        if(DaoProvider.ecgDataDao== null) {
                            DaoProvider.initialize(Statics.APP.applicationContext)
                            EventsUtils.sendInsightEvent("DatabaseNotInitialised")
                        }
                        DaoProvider.ecgDataDao!!.insert(VV330PatchData(SampleRecord(sampleData),null))
                    } catch (e: Exception) {
                        Timber.e(e)
                        AppLogUtilities.logE("$logTag handleSampleData ${e.localizedMessage} and ${AppLogUtilities.getStackTraceString(e)}")
                    }
                } else {
                    DeviceUtils.lastLiveDataReceivedTime = Date().toString()
                    Timber.d("------------ sample data b4 filter -------------- %s", sampleData.toString())
                    // Each live lead-on sample adds one to the shared counter, which
                    // getLeadHealthStatus compares with 300 expected packets.
                    if (sampleData.isLeadOn)
                        leadCounter++;

                    try {
                        // Before a remover exists, the sample is skipped here. An exception thrown
                        // by the remover is only logged, so later samples keep flowing.
                        baseLineRemover?.handle(sampleData)
                    } catch (e: Exception) {
                        Timber.e(e)
                        AppLogUtilities.logE("$logTag handleSampleData ${AppLogUtilities.getStackTraceString(e)}")
                    }
                }
            }
        }
    }

    /**
     * Scan to find devices
     */
    private fun startScan2() {
        // A scan runs for up to 20000 ms with SDK logging on. While the isScanning guard is set, a
        // START_SCAN sends neither the SDK call nor the insight event.
        val scanOptions = ScanOptions.Builder().setTimeout(20000).setEnableLog(true).build()
        if(!isScanning.get()) {
            VitalClient.getInstance().startScan(scanOptions, scanListener)
            EventsUtils.sendInsightEvent("VV330StartScanCommand")
        }
    }

    /**
     * Stop any current scan
     */
    private fun stopScan2() {

        // Stops without checking the flag. The scanning flag is cleared by the listener's onStop,
        // not here.
        EventsUtils.sendInsightEvent("VV330StopScanCommand")
        VitalClient.getInstance().stopScan(scanListener)
    }

    /**
     * Keeps no state of its own. It turns each SDK connection callback into a ConnectEvent with
     * its own numeric code, keeps the selected device's status in DeviceUtils in step, and reaches
     * the manager only through Statics.ecgDeviceManager().
     */
    class EcgConnectListener : BluetoothConnectListener {
        private val logTag: String = EcgConnectListener::class.java.simpleName

        /**
         * Marks the selected device CONNECTED using its stored id, not the callback's device. It
         * then publishes ConnectEvent code 5 and lets the manager schedule lead health work when
         * monitoring is active.
         */
        override fun onConnected(mac: Device) {
            Timber.v("ecgConnection onConnected")
            Timber.d("Connect onConnected : %s", mac.toString())
            AppLogUtilities.logD("$logTag ecgConnection onConnected and Connect onConnected : $mac")
            if (DeviceUtils.ecgDevice != null) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.CONNECTED, DeviceUtils.ecgDevice!!.id!!)
            }
            val ecgDev = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(5, ecgDev))
            Statics.ecgDeviceManager()?.onPatchConnected()
        }

        /**
         * Marks the selected device CONNECTING. repeatScan treats this status as in progress and
         * does not rescan.
         */
        override fun onConnecting(mac: Device) {
            Timber.d("Connect onConnecting : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onConnecting : $mac")
            EventsUtils.sendEventWithData("ConnectingStateVV330", mac.name)
            if (DeviceUtils.ecgDevice != null) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.CONNECTING, DeviceUtils.ecgDevice!!.id!!)
            }
            EventsUtils.sendEventWithData("PatchConnecting", mac.name)

            val ecgDev = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(4, ecgDev))
        }

        /**
         * Runs the connection setup in a fixed order. First it requests an ingestion update when
         * syncing or monitoring, saves hardware info to SharedPrefs, switches to dual mode, and
         * publishes OPEN_FLASH_DATA (except for Checkme_O2). Then it stores the device in
         * LastUpdatedVitals, queries the flash count, may publish STOP_SAMPLING, and finally
         * erases flash or registers the receiver. The data listener is handed to the SDK only at
         * that last step.
         */
        override fun onDeviceReady(mac: Device) {
            Timber.d("Connect onDeviceReady : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onDeviceReady : $mac")

            val vV330Manager = VV330Manager(mac)

            if(DeviceUtils.isEcgDeviceInDataSync || DeviceUtils.isEcgDeviceInMonitoring){
                RxBus.publish(UpdateIngestionConfigScheduler(0,"deviceConnected"))
            }

            val patchId = mac.name
            // A missing extra becomes the text "null" through toString instead of failing.
            val fwVersion = mac.extras["fwVersion"].toString()
            val hwVersion = mac.extras["hwVersion"].toString()
            val macAddress = mac.id
            Timber.v("device details $patchId $fwVersion $hwVersion $macAddress")
            // The fourth field is always stored as 0 here.
            val deviceHardwareInfo = DeviceHardwareInfo(patchId, fwVersion, hwVersion, 0, macAddress)
            SharedPrefs.put(AppKeys.DEVICE_HW_INFO, deviceHardwareInfo)

            // The result is only logged. The steps below do not wait for it.
            vV330Manager.switchToFullDualMode(mac, object : Callback {

                override fun onStart() {}
                override fun onCancel() {}
                override fun onComplete(data: Map<String, Any>?) {
                    Timber.v("switch to fullDual mode complete")
                    AppLogUtilities.logD("$logTag onDeviceReady switch to fullDual mode complete")
                }

                override fun onError(code: Int, msg: String) {
                    Timber.e("switch to fullDual mode error")
                    AppLogUtilities.logD("$logTag onDeviceReady switch to fullDual mode error $code and $msg")
                }

                override fun onDataPost(data: Map<String, Any>?) {}
            })

            EventsUtils.sendEventWithData("PatchConnectionSuccessful", mac.name)

            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            if(mac.model != DeviceModel.Checkme_O2)
                RxBus.publish(EcgEvents(EcgEvents.OPEN_FLASH_DATA, ecgDevice))

            LastUpdatedVitals.INSTANCE.setEcgDevice(ecgDevice)
            RxBus.publish(ConnectEvent(8, ecgDevice))
            RxBus.publish(EcgEvents(EcgEvents.GET_FLASH_COUNT, mac))

            // checkFirmwareUpdates later reads this device from LastUpdatedVitals, so a firmware
            // check made before any device-ready callback sends nothing.
            LastUpdatedVitals.INSTANCE.setVv330Device(mac)

            val activeCase = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
            // Sampling is stopped when there is no active case, or when the case is in the
            // DATASYNC stage. Any other stage leaves sampling running.
            if (activeCase == null || activeCase.stage == ActiveCaseStage.DATASYNC.value) {
                RxBus.publish(EcgEvents(EcgEvents.STOP_SAMPLING, ecgDevice))
            }

            // Erase flash if not in middle of EcgDataSync or EcgDataMonitoring.
            if(!DeviceUtils.isEcgDeviceInMonitoring && !DeviceUtils.isEcgDeviceInDataSync) {
                val request = CommandRequest.Builder()
                    .setTimeout(3000)
                    .setType(1004)
                    .build()

                // Event 12 is published after the erase completes or finds no flash data (4006);
                // on any other failure the unerased flash is not taken for this connection.
                VitalClient.getInstance().execute(mac, request, EraseFlashCallback(mac))
            } else {
                Timber.v("EcgDeviceManager onDeviceReady eraseFlash not necessary ")
                RxBus.publish(EcgEvents(EcgEvents.REGISTER_RECEIVER, mac))
            }

        }

        override fun onDisConnecting(mac: Device, isForce: Boolean) {
            Timber.d("Connect onDisConnecting : %s, isForce= %s", mac.toString(), " $isForce")
            AppLogUtilities.logD("$logTag Connect onDisConnecting : $mac, isForce= $isForce")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(12, ecgDevice))
        }

        /**
         * Publishes ConnectEvent code 13, calls disconnect on Statics.ecgGrpc(), and marks the
         * selected device DISCONNECTED. It also sets the flash-uploaded flag to false, so the next
         * connection starts as not uploaded, and cancels lead health work.
         */
        override fun onDisconnected(mac: Device, isForce: Boolean) {
            Timber.d("Connect onDisconnected : %s, isForce= %s", mac.toString(), isForce)
            AppLogUtilities.logD("$logTag Connect onDisconnected : $mac, isForce= $isForce")
            EventsUtils.sendEventWithData("PatchDisconnected", mac.name)
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)

            RxBus.publish(ConnectEvent(13, ecgDevice))
            val ecgDev = DeviceUtils.ecgDevice
            Statics.ecgGrpc()?.disconnect()
            if (ecgDev != null) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.DISCONNECTED, ecgDev.id!!)
            }
            Timber.v("flashDataUploaded true")
            AppLogUtilities.logV("$logTag flashDataUploaded true")
            EcgPatchDataMonitor.setFlashDataUploaded(false)

            Statics.ecgDeviceManager()?.stopLeadHealthCheck()
        }

        override fun onEnableNotify(mac: Device) {
            Timber.d("Connect onEnableNotify : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onEnableNotify : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(7, ecgDevice))
        }

        /**
         * Every connection error marks the selected device CONNECTION_FAILED. Only code 16 also
         * cancels lead health work and publishes BluetoothState(false).
         */
        override fun onError(mac: Device, code: Int, msg: String) {
            Timber.d("Connect onError %s:  code= %s,  msg= %s", mac.toString(), code, msg)
            AppLogUtilities.logD("$logTag Connect onError $mac:  code= $code,  msg= $msg")

            EventsUtils.sendPatchConnectionErrorEvent("PatchConnectionFailed", mac.name, msg)
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(14, ecgDevice))
            if(DeviceUtils.ecgDevice != null) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.CONNECTION_FAILED, DeviceUtils.ecgDevice!!.id!!)
            }
            if (code == 16) {
                Statics.ecgDeviceManager()?.stopLeadHealthCheck()
                RxBus.publish(BluetoothState(false))
            }
        }

        /**
         * Publishes ConnectEvent code 0 and always returns false to the SDK.
         */
        override fun onResume(mac: Device): Boolean {
            Timber.d("Connect onResume : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onResume : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(0, ecgDevice))
            return false
        }

        override fun onRetryConnect(mac: Device, totalCount: Int, current: Int, interval: Long) {
            Timber.d(
                "Connect onRetryConnect: mac = %s, totalCount = %s, current = %s",
                mac.toString(),
                totalCount,
                current
            )
            AppLogUtilities.logD("$logTag Connect onRetryConnect: mac = $mac, totalCount = $totalCount, current = $current")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)

            EventsUtils.sendEventWithData("PatchConnectionRetry", mac.name)
            RxBus.publish(ConnectEvent(11, ecgDevice))
        }

        /**
         * Publishes INIT_BASELINE_REMOVER before ConnectEvent code 6, so the remover is requested
         * before subscribers see this stage.
         */
        override fun onServiceReady(mac: Device) {
            Timber.d("Connect onServiceReady : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onServiceReady : $mac")

            RxBus.publish(EcgEvents(EcgEvents.INIT_BASELINE_REMOVER, mac))
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(6, ecgDevice))
            RxBus.publish(ConnectEvent(6, ecgDevice))
        }

        override fun onStart(mac: Device) {
            Timber.v("ecgConnection onStart")
            Timber.d("Connect onStart : %s", mac.toString())
            AppLogUtilities.logV("$logTag ecgConnection onStart and Connect onStart : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(3, ecgDevice))
        }

        override fun onStartScan(mac: Device) {
            Timber.d("Connect onStartScan : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onStartScan : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(1, ecgDevice))
        }

        override fun onStopScan(mac: Device) {
            Timber.d("Connect onStopScan : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onStopScan : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)

            RxBus.publish(ConnectEvent(2, ecgDevice))
        }

        override fun onTryReconnect(mac: Device) {
            Timber.d("Connect onTryReconnect : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onTryReconnect $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)

            RxBus.publish(ConnectEvent(10, ecgDevice))
        }

        override fun onTryRescanning(mac: Device) {
            Timber.d("Connect onTryRescanning : %s", mac.toString())
            AppLogUtilities.logD("$logTag Connect onTryRescanning : $mac")
            val ecgDevice = EcgDevice(mac.id, mac.name, mac.rssi, mac.extras)
            RxBus.publish(ConnectEvent(9, ecgDevice))
        }
    }

    /**
     * Connects started by events use six retries through connectWithRetry.
     */
    private fun connectDevice(ecgDevice: EcgDevice) {
        connectWithRetry(ecgDevice, 6)
    }

    /**
     * Each call replaces any earlier remover with a new one bound to this device, so a reconnected
     * patch starts filtering again from scratch.
     */
    private fun initializeBaselineRemover2(device: Device) {
        baseLineRemover = BaseLineRemover(device, SampleDataListener())
    }

    /**
     * Connect Mac Device
     */
     fun connectToVV330Device(device: Device) {
        // Called by the scan listener for the selected patch. It uses autoConnect true, six
        // retries and a 10000 ms timeout, whereas connectWithRetry uses autoConnect false. Any
        // exception from the connect call, including the unset listener before init3, is logged
        // and reported as failedToConnectVV330.
        val options = BleConnectOptions.Builder()
            .setConnectRetry(6)
            .setConnectTimeout(10000)
            .setAutoConnect(true)
            .build()

        try {
            VitalClient.getInstance().connect(device, options, ecgConnectListener)
        } catch (ex: Exception) {
            AppLogUtilities.logE("$logTag connectToVV330Device failed ${ex.localizedMessage} and ${ex.printStackTrace()}")
            EventsUtils.sendEventWithData("failedToConnectVV330",ex.message)
        }
    }

    private fun destroy2() {
        VitalClient.getInstance().destroy()
    }

    private fun registerDataReceiver2(mac: Device) {
        // Hands dataReceiveListener to the SDK. Within this class it is reached through
        // REGISTER_RECEIVER, which onDeviceReady publishes after an erase or in place of one.
        EventsUtils.sendEventWithData("ReceivingDataFromPatchInitialised", mac.name)
        VitalClient.getInstance().registerDataReceiver(mac, dataReceiveListener)
    }

    private fun connectLastDevice2() {
        EventsUtils.sendInsightEvent("VV330ConnectLastDevice")
        VitalClient.getInstance().connectLastDevice()
    }

    internal fun disconnectAll2() {
        EventsUtils.sendInsightEvent("VV330DisconnectAllCommand")
        VitalClient.getInstance().disconnectAll()
    }

    /**
     * Requires a device with a non-empty id; otherwise it throws NullPointerException, which the
     * EcgEvents subscriber catches and logs. The SDK Device is rebuilt from id, name and extras
     * only, so rssi is not passed on.
     */
    private fun executeCommand(
        ecgDev: EcgDevice?,
        request: CommandRequest,
        callback: Callback
    ) {
        if (ecgDev == null || TextUtils.isEmpty(ecgDev.id)) {
            throw NullPointerException("device is null, or has a empty  mac id")
        }
        val device =
            Device(ecgDev.id, ecgDev.name, ecgDev.extras)

        VitalClient.getInstance().execute(device, request, callback)
    }

    /**
     * Sends command type 1024 with open=true. Success is ignored, and errors are only logged.
     */
    open fun openFlashData2(ecgDev: EcgDevice) {

        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1024)
            .addParam("open", true)
            .build()

        executeCommand(ecgDev, request, object : Callback {
            override fun onStart() {}

            override fun onCancel() {}
            override fun onComplete(data: Map<String, Any>?) {
            }

            override fun onError(code: Int, msg: String) {
                Timber.e("$logTag openFlashData error")
                AppLogUtilities.logE("$logTag openFlashData error code - $code and message - $msg")
            }
        })
    }

    /**
     * Works like openFlashData2 but with command type 1025. A null device throws in executeCommand
     * before anything is sent.
     */
    open fun openRtsData(ecgDev: EcgDevice?) {

        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1025)
            .addParam("open", true)
            .build()

        executeCommand(ecgDev, request, object : Callback {
            override fun onStart() {}

            override fun onCancel() {}
            override fun onComplete(data: Map<String, Any>?) {
            }

            override fun onError(code: Int, msg: String) {
                Timber.e("$logTag openRTSData error")
                AppLogUtilities.logE("$logTag openRTSData error code - $code and message - $msg")
            }
        })
    }

    /**
     * Sends the erase command 1004 when an ERASE_FLASH event arrives. Unlike the erase in
     * onDeviceReady, completion here does not publish REGISTER_RECEIVER, and errors are only
     * logged.
     */
    private fun eraseFlash(ecgDevice: Device) {
        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1004)
            .build()

        VitalClient.getInstance().execute(ecgDevice, request,
            object : Callback {
                override fun onStart() {
                }

                override fun onCancel() {
                }

                override fun onComplete(data: Map<String, Any>?) {}
                override fun onError(code: Int, msg: String) {
                    Timber.e("$logTag eraseFlash error : $msg")
                    AppLogUtilities.logV("$logTag eraseFlash error code - $code and message - " + "$msg")


                }
            })
    }

    /**
     * Asks for the stored flash packet count with a longer 12000 ms timeout; the device must be
     * non-null. A count of 0 marks flash as uploaded. DbCountEvent is published only when
     * VigoUtilBase reports enough storage for that many packets.
     */
    private fun getFlashDataCount(device: Device?) {
        val request = CommandRequest.Builder()
            .setTimeout(12000)
            .setType(1001)
            .build()

        VitalClient.getInstance().execute(device!!, request,
            object : Callback {
                override fun onStart() {}

                override fun onCancel() {}

                override fun onComplete(data: Map<String, Any>?) {
                    // The count is read as a Long under "number". Example: a count of 0 sets the
                    // uploaded flag and still runs the storage check below.
                    val packetCount = data?.get("number") as Long
                    if (packetCount == 0L) {
                        EcgPatchDataMonitor.setFlashDataUploaded(true)
                    }
                    EventsUtils.sendEventWithData("FlashCountQueried", "Number of packets: $packetCount")
                    val storageAvailable = VigoUtilBase.isStorageAvailablePercentageForPatch(packetCount)
                    AppLogUtilities.logI("$logTag isStorageAvailablePercentageForPatch $storageAvailable")
                    if (storageAvailable) {
                        RxBus.publish(DbCountEvent())
                    }
                }

                override fun onError(code: Int, msg: String) {
                    AppLogUtilities.logV("$logTag ")
                    Timber.e("$logTag getFlashDataStatus error code $code and message %s", msg)
                    AppLogUtilities.logE("$logTag getFlashDataStatus error code $code and message $msg")
                    EventsUtils.sendEventWithData("FlashCountQueryFailed", "error code $code and Reason: $msg")
                }
            })
    }

    class DeviceIntHolder {
        var device: Device? = null
        var value: Int? = null
    }

    class BatteryReading {
        var batteryInfo: BatteryInfo? = null
        var device: Device? = null
    }

    /**
     * Plain holder filled in onLeadStatusChange with the callback's device and lead state.
     */
    class DeviceLeadStatus2 {
        var device: Device? = null
        var leadOn = false
    }

    /**
     * Holds the callback's device and map. handleSample takes the map from it.
     */
    class SampleDataHolder {
        var data: Map<String, Any>? = null
        var device: Device? = null
    }

    /**
     * Callback for the stop-sampling command 1010. On success it sends open-flash when data sync
     * is active, and marks the device STOPPED_SAMPLING if DeviceUtils knows it. It then removes
     * the device from the list in Statics.ecgGrpc(), and when a selected device exists and the
     * list is not empty, connects the first remaining entry with six retries. Errors are only
     * logged.
     */
    private class StopSamplingCallback(
        private val ecgDevice: EcgDevice,
        private val manager: EcgDeviceManager
    ) : Callback {
        override fun onStart() {}
        override fun onDataPost(data: Map<String, Any>) {}
        override fun onCancel() {}
        override fun onComplete(data: Map<String, Any>?) {

            Timber.v("$manager stop el onComplete: %s", ecgDevice.id)

            if (DeviceUtils.isEcgDeviceInDataSync) {
                manager.openFlashData2(ecgDevice)
            }

            val device = DeviceUtils.getSelectedDevice(ecgDevice.id)
            if (device != null) {
                DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.STOPPED_SAMPLING, ecgDevice.id!!)
            }
            val statics = Statics
            val mBoundServiceEcg = statics.ecgGrpc()
            mBoundServiceEcg?.removeDevice(ecgDevice)

            if (DeviceUtils.ecgDevice != null && mBoundServiceEcg?.ecgList?.size!! > 0)
                statics.ecgDeviceManager()?.connectDevice(mBoundServiceEcg.ecgList[0])

        }

        override fun onError(code: Int, msg: String) {
            Timber.e("$manager stop el onError: code= %s, msg= %s", code, msg)
        }
    }

    /**
     * Holds the patch so that REGISTER_RECEIVER names the same device the erase was sent to.
     */
    private class EraseFlashCallback(private val mac: Device?) : Callback {
        override fun onStart() {}
        override fun onDataPost(data: Map<String, Any>) {}
        override fun onCancel() {}
        override fun onComplete(data: Map<String, Any>?) {
            RxBus.publish(EcgEvents(EcgEvents.REGISTER_RECEIVER, mac))
        }

        override fun onError(code: Int, msg: String) {
            Timber.v("Connect onError1 %s:  code= %s,  msg= %s", mac, code, msg)
            // 4006: the patch holds no flash data, so there was nothing to erase.
            if (code == 4006) RxBus.publish(EcgEvents(EcgEvents.REGISTER_RECEIVER, mac))
        }
    }

    /**
     * Rejects an empty id, and a device that is already connected, with ConnectEvent code 14
     * carrying Error 3106; the SDK is not called in either case. Otherwise it connects with
     * autoConnect off, the given retry count and a 10000 ms timeout. The connected check uses the
     * context stored by init3.
     */
    private fun connectWithRetry(ecgDevice: EcgDevice, retryCount: Int) {
        Timber.v(logTag+" connect " + ecgDevice.id);
        AppLogUtilities.logV("$logTag connect " + ecgDevice.id)
        if (TextUtils.isEmpty(ecgDevice.id)) {
            RxBus.publish(ConnectEvent(14, Error(3106, "Device or DeviceID is null")))
        } else if (BluetoothUtils.isDeviceConnected(context, ecgDevice.id)) {
            AppLogUtilities.logI("$logTag Device is already connected ${ecgDevice.id}")
            Timber.i("$logTag Device is already connected ${ecgDevice.id} ")
            RxBus.publish(ConnectEvent(14, Error(3106, "Device is already connected")))
        } else {
            val options = BleConnectOptions.Builder()
                .setConnectRetry(retryCount)
                .setConnectTimeout(10000)
                .setAutoConnect(false)
                .build()

            AppLogUtilities.logD("$logTag user connect to " + GSON.toJson(ecgDevice) + " ")
            Timber.d(logTag+" user connect to %s", GSON.toJson(ecgDevice))

            val mac = Device(ecgDevice.id, ecgDevice.name, ecgDevice.extras)
            VitalClient.getInstance().connect(mac, options, ecgConnectListener)
        }
    }

    /**
     * Must run before the other methods. It stores the context, creates the connect listener,
     * initialises the DAOs, subscribes to EcgEvents and initialises the SDK client. A repeated
     * call replaces both the subscription and the listener.
     */
    fun init3(context: Context) {
        this.context = context

        ecgConnectListener = EcgConnectListener()

        DaoProvider.initialize(context)

        if (eventSubscription != null)
            eventSubscription?.dispose()

        // Events are handled in order on the io scheduler. An exception from a handler is logged
        // rather than ending the subscription.
        eventSubscription = RxBus.listen(EcgEvents::class.java)
            .observeOn(Schedulers.io())
            .subscribe { ecgEvents ->
                try {
                    onEcgEvent(ecgEvents)
                } catch (e: Exception) {
                    Timber.e(e)
                    AppLogUtilities.logE("$logTag onEcgEvent ${AppLogUtilities.getStackTraceString(e)}")
                }
            }

        // The same listener also receives connections that the SDK resumes.
        val config = VitalClient.Builder()
        config.setConnectResumeListener(ecgConnectListener)

        // The SDK configuration allows network and location use.
        val networkGrantConfig = NetworkGrantConfig()
        networkGrantConfig.allow = true
        config.setNetworkGrantConfig(networkGrantConfig)

        val locationGrantConfig = LocationGrantConfig()
        locationGrantConfig.allow = true
        config.setLocationGrantConfig(locationGrantConfig)

        val clockSyncConfig = ClockSyncConfig()
        config.setLocationGrantConfig(locationGrantConfig)

        VitalClient.getInstance().init(context, config)
    }
    /**
     * Routes each EcgEvents id to one helper. The payload type differs by event (EcgDevice, SDK
     * Device, or models Device), and a wrong or missing payload throws a cast or null error that
     * the subscriber logs. Unknown ids and FW_CANCEL do nothing beyond logging.
     */
    private fun onEcgEvent(ecgEvents: EcgEvents) {
        Timber.d("$logTag ConnectionState : %s", ecgEvents.eventId)
        AppLogUtilities.logD("$logTag  ConnectionState : ${ecgEvents.eventId}")
        when (ecgEvents.eventId) {

            EcgEvents.CONNECT -> {
                val ecgDevice = ecgEvents.data as EcgDevice?
                if (ecgDevice != null) {
                    connectDevice(ecgDevice)
                    EventsUtils.sendEventWithData("ConnectToPatch", ecgDevice.id)
                } else {
                    EventsUtils.sendInsightEvent("PatchDetailsMissingForConnection")
                }
            }

            EcgEvents.DISCONNECT -> {
                // The payload must be the SDK Device, not an EcgDevice.
                val device = ecgEvents.data as Device
                VitalClient.getInstance().disconnect(device)
            }

            EcgEvents.CHECK_PATCH_STATUS -> {
                AppLogUtilities.logD("$logTag Vivalink ECG : check patch status")
                Timber.d("$logTag Vivalink ECG : check patch status ")
                val ecgDevice = ecgEvents.data as EcgDevice?
                checkPatchStatus(ecgDevice!!)
            }

            EcgEvents.ERASE_FLASH -> {
                Timber.d("$logTag Vivalink ECG : Erase flash")
                val device = ecgEvents.data as Device?
                if (device != null) {
                    eraseFlash(device)
                    AppLogUtilities.logD("$logTag Vivalink ECG : Erase flash")
                    EventsUtils.sendEventWithData("ErasePatchFlashStorage", device.id)
                }
            }

            EcgEvents.START_SAMPLING -> {
                AppLogUtilities.logD("$logTag START_SAMPLING before call startSampling")
                Timber.v("$logTag START_SAMPLING before call startSampling")
                val ecgDevice = ecgEvents.data as EcgDevice?
                EventsUtils.sendEventWithData("StartSamplingCommandReceived", ecgDevice?.id)
                // Sends start sampling and then immediately requests the ingestion scheduler
                // update, without waiting for the command's reply.
                startSampling(ecgDevice)
                AppLogUtilities.logD("$logTag START_SAMPLING after call startSampling triggerDataIngestionScheduleWorker called")
                RxBus.publish(UpdateIngestionConfigScheduler(0, "deviceOnBoarded"))
            }

            EcgEvents.STOP_SAMPLING -> {
                Timber.d("$logTag Vivalink ECG : Stop sampling")
                AppLogUtilities.logD("$logTag Vivalink ECG : Stop sampling")
                val ecgDevice = ecgEvents.data as EcgDevice?
                if (isDeviceConnected(ecgDevice)) {
                    EventsUtils.sendEventWithData("StopSamplingCommandReceived", ecgDevice?.id)
                    stopSampling2(ecgDevice)
                } else {
                    connectLastDevice2()
                }
            }

            EcgEvents.START_SCAN -> {
                AppLogUtilities.logD("$logTag START_SCAN before call startScan()")
                Timber.v("$logTag START_SCAN before call startScan() ")
                startScan2()
            }

            EcgEvents.STOP_SCAN -> {
                AppLogUtilities.logD("$logTag STOP_SCAN before call stopScan()")
                Timber.v("$logTag STOP_SCAN before call stopScan() ")
                stopScan2()
            }

            EcgEvents.CONNECT_LAST_DEVICE -> {
                connectLastDevice2()
            }

            EcgEvents.DISCONNECT_ALL -> {
                AppLogUtilities.logD("$logTag DISCONNECT_ALL before call disconnectAll()")
                Timber.v("$logTag DISCONNECT_ALL before call disconnectAll() ")
                disconnectAll2()
            }

            EcgEvents.REGISTER_RECEIVER -> {
                AppLogUtilities.logD("$logTag REGISTER_RECEIVER before call registerDataReceiver()")
                Timber.v("$logTag REGISTER_RECEIVER before call registerDataReceiver() ")
                registerDataReceiver2(ecgEvents.data as Device)
            }

            EcgEvents.INIT_BASELINE_REMOVER -> {
                AppLogUtilities.logD("$logTag INIT_BASELINE_REMOVER before call initializeBaselineRemover()")
                Timber.v("$logTag INIT_BASELINE_REMOVER before call initializeBaselineRemover() ")
                initializeBaselineRemover2(ecgEvents.data as Device)
            }

            EcgEvents.OPEN_FLASH_DATA -> {
                AppLogUtilities.logD("$logTag OPEN_FLASH_DATA before call openFlashData()")
                Timber.v("$logTag OPEN_FLASH_DATA before call openFlashData() ")
                EventsUtils.sendInsightEvent("VV330OpenFlashData")
                // Sends both open commands, 1024 then 1025, to the same device. Neither waits for
                // the other.
                openFlashData2(ecgEvents.data as EcgDevice)
                openRtsData(ecgEvents.data as EcgDevice)
            }

            EcgEvents.DESTROY -> {
                AppLogUtilities.logD("$logTag DESTROY before call stopSampling() ")
                Timber.v("$logTag DESTROY before call stopSampling() ")
                // Marks the manager destroyed, then sends stop sampling to the device given as a
                // models Device, using its deviceAddress as the id. A failure to send is only
                // logged.
                isDestroyed.set(true)
                val device = ecgEvents.data as com.brinerio.models.Device?
                val ecgDevice = EcgDevice(device!!.deviceAddress, device.name, device.rssi, device.extras)
                try {
                    stopSampling2(ecgDevice)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            EcgEvents.GET_FLASH_COUNT -> {
                AppLogUtilities.logD("$logTag GET_FLASH_COUNT before call getFlashDataCount()")
                Timber.v("$logTag GET_FLASH_COUNT before call getFlashDataCount() ")
                getFlashDataCount(ecgEvents.data as Device?)
            }

            EcgEvents.FW_START -> {
                AppLogUtilities.logD("$logTag call start firmware update")
                Timber.v("$logTag call start firmware update ")
                val ecgDevice = ecgEvents.data as EcgDevice?
                if (ecgDevice != null && ecgDevice.name != null) {
                    checkFirmwareUpdates()
                }
            }

            EcgEvents.FW_CANCEL -> {
                AppLogUtilities.logD("$logTag cancel firmware update")
                Timber.v("$logTag cancel firmware update ")
            }

            else -> {
            }
        }
    }

    /**
     * Logs the command info, then sends command 1010 with StopSamplingCallback. A null device
     * throws before anything is logged or sent.
     */
    private fun stopSampling2(device: EcgDevice?) {
        EventsUtils.sendVV330CommandInfo("VV300StopSamplingCommand", device!!.id, device.name,
            device.rssi, device.extras
        )
        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1010)
            .build()
        executeCommand(device, request, StopSamplingCallback(device, this))
    }


    /**
     * When the reply to command 1017 holds a PatchStatusInfo, the lead state is updated in
     * leadStatus only, not in LastUpdatedVitals. EcgResponseEvents code 3 and the current battery
     * percent are then published. Errors publish code 4 with the SDK code and message.
     */
    private fun checkPatchStatus(device: EcgDevice) {
        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1017) // command to check patch status
            .build()

        executeCommand(device, request, object : Callback {
            override fun onStart() {}
            override fun onCancel() {}
            override fun onComplete(data: Map<String, Any>) {
                val data1 = data["data"] as PatchStatusInfo?
                data1?.let {
                    leadStatus = EcgLeadStatus(it.isLeadOn)
                    Timber.d("checkPatchStatus leadStatus $leadStatus")
                    AppLogUtilities.logI("checkPatchStatus leadStatus $leadStatus")
                    RxBus.publish(EcgResponseEvents(3, device))
                    RxBus.publish(DeviceCurrentBattery(it.batteryInfo.percent))
                }
            }

            override fun onError(code: Int, msg: String) {
                EventsUtils.sendErrorInsightEventWithCode("VV330CheckPatchStatusError", code, msg)
                RxBus.publish(EcgResponseEvents(4, EcgErrorResponse(code, msg)))
            }
        })
    }

    /**
     * Uses a 3000 ms timeout. executeCommand rejects a null device before the SDK is called.
     */
    private fun sendStartSamplingCommand(ecgDevice: EcgDevice?, callback: Callback) {
        // Request to send a start sampling command to the device
        val request = CommandRequest.Builder()
            .setTimeout(3000)
            .setType(1009)
            .build()
        executeCommand(ecgDevice, request, callback)
    }

    /**
     * On completion this publishes EcgResponseEvents code 7; on error, code 8. Error 4103 also
     * publishes and stores a lead-off status before the error event.
     */
    private fun startSampling(data: Any?) {
        val ecgDevice = data as EcgDevice?
        sendStartSamplingCommand(ecgDevice, object : Callback {
            override fun onStart() {
                Timber.d("-----------Sampling started")
                AppLogUtilities.logD("$logTag Sampling started")
            }

            override fun onCancel() {}
            override fun onComplete(data: Map<String, Any>?) {
                Timber.d("-----------Sampling complete")
                AppLogUtilities.logD("$logTag Sampling complete")
                RxBus.publish(EcgResponseEvents(7, null))
                EventsUtils.sendEventWithData("SamplingStarted", if (ecgDevice == null) "" else ecgDevice.name)
            }

            override fun onError(code: Int, msg: String) {
                Timber.d("-----------Sampling error %s--%s", code, msg)
                AppLogUtilities.logD("$logTag Sampling error code - $code and message - $msg")
                EventsUtils.sendEventWithData("SamplingFailed", msg)
                if(code == 4103){
                    RxBus.publish(EcgLeadStatus(false))
                    LastUpdatedVitals.INSTANCE.setEcgLeadStatus(EcgLeadStatus(false))
                }
                EventsUtils.sendErrorInsightEventWithCode("VV330StartSamplingError", code, msg)
                RxBus.publish(EcgResponseEvents(8, EcgErrorResponse(code, msg)))
            }
        })
    }

    private fun checkFirmwareUpdates() {
        // Compares the patch firmware with the bundled firmware and starts an OTA update if it is newer
        val device = LastUpdatedVitals.INSTANCE.getVv330Device()
        var currentFwVersion: String
        // Command 1016's reply supplies fwVersion and hwVersion. Nothing is sent when
        // onDeviceReady has stored no device.
        val request = CommandRequest.Builder()
            .setType(1016)
            .setTimeout(3000)
            .build()

        if (device != null) {
            VitalClient.getInstance().execute(device, request,
                object : Callback {
                    override fun onStart() {
                        AppLogUtilities.logV("$logTag firmware-update started")
                        Timber.v("firmware-update started")
                    }

                    override fun onDataPost(data: Map<String, Any>?) {
                        AppLogUtilities.logV("$logTag firmware-update onDataPost $data")
                        Timber.v("firmware-update onDataPost %s", data)
                    }

                    override fun onCancel() {
                        AppLogUtilities.logV("$logTag firmware-update cancelled")
                        Timber.v("firmware-update cancelled")
                    }

                    override fun onComplete(data: Map<String, Any>?) {
                        Timber.v("firmware-update completed")
                        AppLogUtilities.logV("$logTag firmware-update completed")
                        var filePath :String? = null
                        // Without a context the copy is skipped and filePath stays null.
                        if(context !=null){
                            try{
                                filePath = copyFirmwareFromAssets(context!!.applicationContext, "vv3xx_fw_v3_0_0_0022_app.zip").absolutePath
                            }catch(e : Exception){
                                AppLogUtilities.logV("$logTag ")
                                Timber.v("$logTag checkFirmwareUpdates getFileFromAssets ${e.printStackTrace()}")
                                AppLogUtilities.logE("$logTag checkFirmwareUpdates getFileFromAssets ${e.localizedMessage} and ${e.printStackTrace()}")
                                // A copy failure reports code 16, the same code used when no
                                // update is needed, and ends the check.
                                RxBus.publish(EcgResponseEvents(16, null))
                                return;
                            }
                        }
                        val file = File(filePath)

                        currentFwVersion = data?.get("fwVersion") as String
                        val curHwVerStr = data!!["hwVersion"] as String
                        Timber.i("$logTag curFwVerStr $currentFwVersion curHwVerStr $curHwVerStr data $data")
                        AppLogUtilities.logI("$logTag curFwVerStr $currentFwVersion curHwVerStr $curHwVerStr data $data")
                        // Versions are compared as numbers with the dots removed. Example:
                        // "3.0.0.0021" becomes 30000021 and the bundled literal becomes 30000022,
                        // so that patch would be updated. A version containing letters makes
                        // parseLong throw.
                        val curFwVer = java.lang.Long.parseLong(currentFwVersion.replace(".", ""))

                        val newFwVer = java.lang.Long.parseLong("3.0.0.0022".replace(".", ""))

                        Timber.i("$logTag curFwVer $currentFwVersion and newFwVer 3.0.0.0022 filePath ${filePath}")
                        AppLogUtilities.logI("$logTag curFwVer $currentFwVersion and newFwVer 3.0.0.0022 filePath ${filePath}")
                        // Check if new FW version
                        if (newFwVer > curFwVer) {
                        if (file.exists()) {
                                Timber.i("$logTag device ${device.name}")
                                AppLogUtilities.logI("$logTag device ${device.name}")

                                    if (filePath != null) {
                                        startOta(filePath, device)
                                    }
                            } else {
                                Timber.i("$logTag not exist filePath ${filePath}")
                                AppLogUtilities.logI("$logTag not exist filePath ${filePath}")
                                EventsUtils.sendEventWithData("FirmwareUpToDate", device.name)
                                RxBus.publish(EcgResponseEvents(16, null))
                             }
                        }else{
                            RxBus.publish(EcgResponseEvents(16, null))
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        Timber.i("$logTag checkFirmwareUpdates state on_error %s", msg)
                        AppLogUtilities.logV("$logTag checkFirmwareUpdates state on_error code - $code and message - " + "$msg")
                    }
                })
        }
    }

    /**
     * Reports OTA progress as EcgResponseEvents: 11 on start, 12 with each progress value, 13 on
     * completion, 14 on error and 15 on cancel. An error also publishes DISCONNECT for the device,
     * which onEcgEvent passes to the SDK.
     */
    private fun startOta(ecgPath: String, device: Device) {
        VitalClient.getInstance().startOTA(
            device, File(ecgPath),
            object : OTAListener {
                override fun onCancel(device: Device, msg: String) {
                    EventsUtils.sendEventOtaUpdateCancel("OtaUpdateCancel", device.id, msg)
                    Timber.i("$logTag onCancel $msg")
                    AppLogUtilities.logV("$logTag onCancel $msg")
                    EventsUtils.sendEventWithData("FirmwareUpdateError", msg)
                    RxBus.publish(EcgResponseEvents(15, msg))
                }

                override fun onComplete(device: Device) {
                    EventsUtils.sendEventOtaUpdateCompleted("OtaFirmwareUpdateComplete", device.id)
                    Timber.i("$logTag onComplete OTA completed")
                    AppLogUtilities.logI("$logTag onComplete OTA completed")
                    EventsUtils.sendEventWithData("FirmwareUpdateCompleted", device.name)
                    RxBus.publish(EcgResponseEvents(13, null))
                }

                override fun onDfuStart(device: Device?) {
                    Timber.v("$logTag onDfuStart ongoing")
                    AppLogUtilities.logV("$logTag onDfuStart ongoing")
                }

                override fun onError(device: Device, code: Int, msg: String) {
                    EventsUtils.sendEventOtaUpdateFailed("OtaUpdateError", device.id, code, msg)
                    Timber.i("$logTag onError code - $code msg - $msg - device ${device.name} and $device")
                    AppLogUtilities.logV("$logTag onError code - $code msg - $msg - device ${device.name} and $device")
                    EventsUtils.sendEventWithData("FirmwareUpdateError", msg)
                    RxBus.publish(EcgResponseEvents(14, msg))
                    RxBus.publish(EcgEvents(EcgEvents.DISCONNECT, device))
                }

                override fun onProgressChanged(device: Device, progress: Int) {
                    Timber.i("$logTag onProgressChanged OTA processing $progress")
                    AppLogUtilities.logI("$logTag onProgressChanged OTA processing $progress")

                    RxBus.publish(EcgResponseEvents(12, progress))
                }

                override fun onStart(device: Device) {
                    EventsUtils.sendEventWithOtaFwUpdateStarted("OtaFirmwareUpdateStarted", device.id)
                    Timber.i("$logTag onStart OTA processing...")
                    AppLogUtilities.logI("$logTag onStart OTA processing...")

                    RxBus.publish(EcgResponseEvents(11, null))
                }
            })
    }


    /**
     * Returns true when lead-on samples are under half of the 300 expected. Health is leadCounter
     * / 300 * 100, truncated to an int before the test against 50. Example: 149 samples give
     * 49.67, truncated to 49, so the lead is off; 150 give 50, so it is on. The counter is not
     * reset here; only resetLeadCounter clears it.
     */
    fun getLeadHealthStatus(): Boolean{
        val expectedPacketsInMinute = expectedPackets
        val leadHealth = (leadCounter.toDouble().div(expectedPacketsInMinute)).times(100);
        val isLeadOff = leadHealth.toInt() < 50;
        AppLogUtilities.logD("$logTag getLeadHealthStatus lead health is ("+leadHealth+") when lead counter is ("+ leadCounter +"), with expected packets ("+expectedPacketsInMinute+") and isLeadOff "+isLeadOff)
        Timber.v("$logTag getLeadHealthStatus lead health is ("+leadHealth+") when lead counter is ("+ leadCounter +"), with expected packets ("+expectedPacketsInMinute+") and isLeadOff "+isLeadOff)
        return isLeadOff
    }

    /**
     * Reflects the latest lead callback or patch-status reply. It is false before either has
     * arrived.
     */
    fun isLeadOn(): Boolean {
        return leadStatus.isLeadOn
    }

    /**
     * Fixed divisor of 300 used by getLeadHealthStatus.
     */
    private val expectedPackets : Long
        get() {
            return 300;
        }

    /**
     * Returns the last battery percent, 0 before any reading, or -1 after markIntermittent.
     */
    fun getIntermittentState(): Int {
        return intermittentState;
    }
    /**
     * Throws NullPointerException for a null device or an empty id instead of returning false.
     * Otherwise it asks BluetoothUtils, using the context from init3.
     */
    fun isDeviceConnected(ecgDev: EcgDevice?): Boolean {
        if (ecgDev == null || TextUtils.isEmpty(ecgDev.id)) {
            throw NullPointerException("$logTag device is null, or has a empty  mac id")
        }
        val connectionState = BluetoothUtils.isDeviceConnected(context, ecgDev.id)
        return connectionState
    }

    /**
     * Clears the companion counter, which is shared by all instances.
     */
    fun resetLeadCounter(){
        leadCounter=0
    }

    /**
     * Setting -1 forces the next battery callback to count as a change, so its status is updated
     * and published even when the percent is unchanged.
     */
    fun markIntermittent(){
        intermittentState = -1
        Timber.v("ECG VV330 intermittent : %s", intermittentState)
        AppLogUtilities.logV("$logTag ECG VV330 intermittent : $intermittentState")
    }
    /**
     * Schedules lead health work only when monitoring is active. EcgConnectListener.onConnected
     * calls it.
     */
    fun onPatchConnected(){
        if(DeviceUtils.isEcgDeviceInMonitoring){
            Timber.v("LeadHealthWorkerManager in EcgDevice")
            LeadHealthScheduler.scheduleLeadHealthWork()
        }
    }

    /**
     * Cancels the scheduled lead health work. This class calls it on disconnect and on connection
     * error code 16.
     */
    fun stopLeadHealthCheck(){
        LeadHealthScheduler.cancelLeadHealthWork()
    }

}
