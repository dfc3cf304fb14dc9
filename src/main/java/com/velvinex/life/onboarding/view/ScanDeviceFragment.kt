/*
 * Runs the patch scan-and-pair screen. Once location permission and location settings are in
 * place, it publishes START_SCAN on RxBus and lists the ScanEvent results. It then takes a tapped
 * patch through name validation, connection, a battery check against the planned wear time,
 * firmware events and case-device creation. The RxBus listeners and LiveData observers share three
 * fields: scannedDevices (also the adapter's list), selectedDevice and otaStarted. onResume builds
 * the four listeners and a 5 s scan poll, and onPause tears them down. Pairing completes when a
 * deviceConnectedPopup result copies the selected device into DeviceUtils and notifies the host.
 */
package com.velvinex.life.onboarding.view

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.common.util.CollectionUtils
import com.velvinex.life.ViewIds
import com.velvinex.life.utils.PermissionRequester
import com.velvinex.life.viewmodel.EcgPatchPairingViewModel
import com.velvinex.life.viewmodel.HomeScreenViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.AppThread
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgEvents
import com.brinerio.events.EcgResponseEvents
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.DeviceBatteryUpdated
import com.brinerio.models.DeviceCurrentBattery
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.models.EcgDevice
import com.brinerio.models.LastUpdatedVitals
import com.brinerio.models.ScanEvent
import com.brinerio.models.StatusDevice
import com.brinerio.models.ValidPatchResponse
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.HandlerWithID
import com.brinerio.utils.TimeUtils
import com.brinerio.utils.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.brirotro.sdk.adapters.ScannedDeviceAdapter
import com.brirotro.sdk.dialogs.DeviceConnectingDialog
import com.brirotro.sdk.dialogs.HiltBaseFragment
import com.brirotro.sdk.callbacks.DeviceClickListener
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.listener.StartStopListener
import com.brirotro.sdk.dialog.DeviceConnectedDialog
import com.brirotro.sdk.dialog.DeviceNotConnectedDialog

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

import vigo.life.android.R

/**
 * Scan screen for pairing a patch. The host activity must implement both StartStopListener and
 * PatchPairingScreenListener, because onAttach casts the context to each.
 */
@AndroidEntryPoint
class ScanDeviceFragment : HiltBaseFragment() {

    /**
     * Prefixed to most AppLogUtilities messages in this class; publishScanState and showRescanUi
     * log without it.
     */
    private val tag = ScanDeviceFragment::class.java.simpleName;

    // Interface for communication with parent activity
    interface PatchPairingScreenListener {
        /**
         * Invoked by the deviceConnectedPopup result listener, only after updateDeviceInfo has
         * written the selected device's id, rssi and extras into DeviceUtils.
         */
        fun onPairingConfirmed()
        /**
         * Invoked when the close button is tapped, right after the UserClosedConnectDeviceScreen
         * insight event; STOP_SCAN is published separately in onDestroy.
         */
        fun onScreenClosed()
    }

    // State properties
    private lateinit var parentListener: StartStopListener
    /**
     * Fragment-scoped and created in onViewCreated; it supplies validatePatch and validateDevice
     * and the LiveData observed in setupViews and startPairing.
     */
    private lateinit var ecgViewModel: EcgPatchPairingViewModel
    private lateinit var homeViewModel: HomeScreenViewModel

    /**
     * The patch being paired. It is set from a list tap, then overwritten with the device carried
     * by connect event 8 when no OTA has started. Later steps dereference it with !!, so they need
     * a tap to have happened first.
     */
    private var selectedDevice: EcgDevice? = null
    /**
     * Starts at 1 and grows by one per btnReScan tap; the value sent with TappedOnReScan is the
     * count before the increment, so the first tap reports 1.
     */
    private var rescanCount = 1

    /**
     * Null when the hardware has no Bluetooth adapter, since BluetoothManager.getAdapter returns
     * null in that case; assigned in onViewCreated.
     */
    private var bluetoothAdapter: android.bluetooth.BluetoothAdapter? = null

    private val scanPermissionChecker = PermissionRequester.create(this)

    // RxJava subscription disposables for managing subscriptions
    private var batterySubscription: Disposable? = null
    /**
     * Also disposed when a battery reading falls below the requirement, so connect events stop
     * being handled until the next onResume subscribes again.
     */
    private var connectSubscription: Disposable? = null
    /**
     * Disposed together with the connect listener on low battery; while disposed, firmware event
     * 16 no longer reaches createCaseDevice.
     */
    private var firmwareSubscription: Disposable? = null
    /**
     * Disposed in onPause and again in onDestroy; calling dispose on an already disposed
     * Disposable has no further effect.
     */
    private var scanSubscription: Disposable? = null

    /**
     * Assigned only in onAttach; the close button and the deviceConnectedPopup listener both call
     * through it.
     */
    private lateinit var patchPairingScreenListener: PatchPairingScreenListener

    /**
     * Backing list shared by reference with deviceAdapter. setupViews replaces it with a fresh
     * list just before building the adapter; afterwards it is only cleared or appended to, never
     * reassigned, so the adapter keeps seeing the same instance. Empty means no patch has been
     * found yet, and that state gates the location poll and the no-device layout.
     */
    private var scannedDevices: ArrayList<StatusDevice> = arrayListOf()
    /**
     * Used here only to cancel rescanTimeoutTask once a device is added.
     */
    private val handlerWithId = HandlerWithID()

    private var hostActivity: Activity? = null
    /**
     * Main-looper handler that runs locationPollTask; removeCallbacks in onPause ends its
     * self-reposting loop.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only logs the current list size, plus one more line when the list is still empty;
     * addScannedDevice cancels it through handlerWithId.
     */
    private val rescanTimeoutTask = Runnable {
        Timber.v("Display Rescan UI %s", scannedDevices.size)
        AppLogUtilities.logI("$tag Display Rescan UI ${scannedDevices.size}")
        if(CollectionUtils.isEmpty(scannedDevices)) {
            Timber.v("Display Rescan UI")
            AppLogUtilities.logI("$tag Display Rescan UI")
        }
    }
    /**
     * While resumed, this restarts the scan if fine location is granted and nothing has been found
     * yet. The isAdded and context checks skip that work when the fragment is detached, but the
     * repost below still happens.
     */
    private val locationPollTask = object : Runnable {
        override fun run() {
            if (isAdded && context != null) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    && CollectionUtils.isEmpty(scannedDevices)
                ) {
                    restartScan()
                }
            }
            // Reposts itself unconditionally, so the loop runs every 5000 ms until onPause removes
            // it; onResume queues the first run again.
            mainHandler.postDelayed(this, 5000)
        }
    }

    private var deviceAdapter: ScannedDeviceAdapter? = null
    /**
     * Set by firmware event 11; nothing in this class sets it back to false. While true, connect
     * event 8 goes straight to createCaseDevice instead of the battery fetch.
     */
    private var otaStarted = false
    /**
     * Written only by enableBluetoothAndRestartScan, and set to true as soon as enable() is
     * requested rather than when the adapter reports it is on.
     */
    private var bluetoothEnabled = false
    /**
     * Set once every requested permission has been granted in requestLocationPermissions.
     */
    private var permissionAsked = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Both listeners are the host activity itself, reached through the same context.
            parentListener = context as StartStopListener
            patchPairingScreenListener = context as PatchPairingScreenListener
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, so returning from the back stack records another landing
        // event.
        EventsUtils.sendInsightEvent("LandedOnConnectDeviceScreen")
        return inflater.inflate(R.layout.fragment_scan_device, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Published as the screen is destroyed. The subscriptions end in onPause, and the scan
        // subscription is disposed here as well.
        RxBus.publish(EcgEvents(EcgEvents.STOP_SCAN, null))
        scanSubscription?.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Stops the 5 s location poll and the connect, firmware, battery and scan listeners while
        // paused. onResume creates fresh subscriptions each time.
        mainHandler.removeCallbacks(locationPollTask)
        scanSubscription?.dispose()
        connectSubscription?.dispose()
        firmwareSubscription?.dispose()
        batterySubscription?.dispose()
    }

    /**
     * Resubscribes all four RxBus listeners on every resume because onPause disposes them.
     * Scanning is started first and the 5 s poll queued, then the listeners are created in the
     * same main-thread pass.
     */
    override fun onResume() {
        super.onResume()
        // Redraws rows from scannedDevices before any new scan results arrive.
        deviceAdapter?.notifyDataSetChanged()
        // Tells the host activity, cast in onAttach, that the screen has started; this happens on
        // every resume.
        parentListener.onStarted()

        checkBluetoothAndScan()
        mainHandler.postDelayed(locationPollTask, 5000)

        // With no activity the method returns before subscribing, so this resume has no listeners
        // and no back-key handling.
        val context = getActivity()
        if (context == null) {
            return
        }
        // Each DeviceCurrentBattery reading is rebroadcast as DeviceBatteryUpdated, then compared
        // with the wear-time requirement below when an active case is stored.
        batterySubscription = RxBus.listen(DeviceCurrentBattery::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { deviceCurrentBattery ->
                RxBus.publish(DeviceBatteryUpdated())
                Timber.d(
                    "### Device battery status updated for device: %s",
                    deviceCurrentBattery.deviceBatteryPercent
                )
                AppLogUtilities.logI(
                    "$tag Device battery status updated for device: ${deviceCurrentBattery.deviceBatteryPercent}"
                )

                // Without a stored active case, the reading is only logged and rebroadcast, and
                // the subscription stays open for the next reading.
                val activeCase: CaseInititaliseResponse? = com.peel.prefs.SharedPrefs.get(AppKeys.ACTIVE_CASE)
                if (activeCase != null) {
                    val isFromReplaceDevice: Boolean? = com.peel.prefs.SharedPrefs.get(AppKeys.IS_FROM_REPLACE_DEVICE)
                    // Minimum battery percentage needed for the remaining or planned wear time
                    val batteryRequired = if (isFromReplaceDevice == true) {
                        // Replace-device flow, where the requirement scales with the wear time
                        // left. A remainingTime from 86400000 up to 259200000 ms needs 25 times
                        // the day count from TimeUtils.convertMillisToDays; for example, 50 if
                        // that returns 2. Anything shorter than 86400000 ms needs 25, and anything
                        // above 259200000 ms needs 75.
                        val remainingTime = DeviceUtils.remainingTime
                        if (remainingTime >= 86400000L && remainingTime < 259200001L) {
                            25 * TimeUtils.convertMillisToDays(DeviceUtils.remainingTime)
                                .toInt()
                        } else if (DeviceUtils.remainingTime <= 259200000L) {
                            25
                        } else {
                            75
                        }
                    } else if (activeCase.totalDuration.durationUnits != "DAYS") {
                        // New case whose duration is in any unit other than DAYS: 25 percent is
                        // enough.
                        25
                    } else if (activeCase.totalDuration.duration >= 1 && activeCase.totalDuration.duration <= 3) {
                        // One to three DAYS needs 25 per day, so duration 3 needs 75; zero,
                        // negative or more than three days falls through to 75.
                        25 * activeCase.totalDuration.duration
                    } else {
                        75
                    }

                    // Disposed before acting on the result, so only the first reading with an
                    // active case is evaluated; later readings in this resume are ignored until
                    // onResume subscribes again.
                    batterySubscription?.dispose()

                    // With enough battery, event 17 is published with selectedDevice in two cases:
                    // no device is cached in DeviceUtils, or the cached one reports stage
                    // validation ongoing. A cached device in any other stage, or a missing
                    // selected device, means nothing is published.
                    if (deviceCurrentBattery.deviceBatteryPercent >= batteryRequired) {
                        val cachedDevice = DeviceUtils.ecgDevice
                        if (cachedDevice != null) {
                            if(cachedDevice.isDeviceStageValidationOnGoing() && selectedDevice !=null) {
                                RxBus.publish(
                                    EcgEvents(
                                        17,
                                        selectedDevice
                                    )
                                )
                            }
                        } else if (selectedDevice != null) {
                            RxBus.publish(
                                EcgEvents(
                                    17,
                                    selectedDevice
                                )
                            )
                        }
                    } else {
                        // Battery too low: the connect and firmware listeners are dropped and
                        // EcgEvents 11 is published, the same event handleBackPress sends.
                        // LowDeviceBatteryDialog is then shown with the percentage as a string
                        // under the BATTERY argument.
                        connectSubscription?.dispose()
                        firmwareSubscription?.dispose()

                        RxBus.publish(
                            EcgEvents(
                                11,
                                null
                            )
                        )
                        val dialogFragment = com.brirotro.sdk.dialog.LowDeviceBatteryDialog()
                        val bundle = Bundle()
                        bundle.putString(
                            "BATTERY",
                            deviceCurrentBattery.deviceBatteryPercent.toString()
                        )
                        // Any fragment already tagged dialog is removed in the same transaction,
                        // so a single dialog with that tag is shown. addToBackStack lets back
                        // dismiss it, and show commits the transaction; the connect error branch
                        // below follows the same steps.
                        val ft = requireActivity().supportFragmentManager.beginTransaction()
                        val prev = requireActivity().supportFragmentManager.findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)
                        dialogFragment.arguments = bundle
                        dialogFragment.show(ft, "dialog")
                    }
                }
            }

        // Scan event 0 shows the searching state, 1 adds a found patch, and 2 carries an Error
        // payload that decides between the refresh prompt and the no-device layout.
        scanSubscription = RxBus.listen(ScanEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { scanEvent ->
                Timber.d("ConnectionState : %s", scanEvent.eventId)
                AppLogUtilities.logI("$tag scanSubscriber ConnectionState : ${scanEvent.eventId}")
                when (scanEvent.eventId) {
                    0 -> {
                        hideRefreshLayout()
                        showSearchingState()
                    }

                    // Every found patch is sent to analytics as JSON before the duplicate check.
                    1 -> {
                        showDeviceFound()
                        val ecgDevice = scanEvent.data as EcgDevice?
                        EventsUtils.sendEventWithData(
                            "VV330OnDeviceFound",
                            Json.gson().toJson(ecgDevice)
                        )
                        // Deduplicates by device id against the current list, so repeated reports
                        // of one patch add a single row.
                        var hasSameId: Boolean = scannedDevices.any { obj: StatusDevice ->
                            obj.device.id.equals(ecgDevice?.id)
                        }
                        Timber.d("hasSameId : %s", hasSameId)
                        AppLogUtilities.logI("$tag hasSameId : $hasSameId")

                        if (!hasSameId) {
                            // A fresh EcgDevice is built from the payload's id, name, rssi and
                            // extras, then wrapped in StatusDevice.
                            addScannedDevice(EcgDevice(ecgDevice?.id, ecgDevice?.name, ecgDevice!!.rssi, ecgDevice.extras))
                        }
                    }

                    // Error code 8192 always shows the refresh prompt; other errors show the
                    // no-device layout when nothing was found and the refresh prompt otherwise.
                    2 -> {
                        val eventData = scanEvent.data as com.brinerio.models.Error?
                        if (eventData != null && eventData.code == 8192) {
                            showRefreshLayout()
                        } else if (CollectionUtils.isEmpty(scannedDevices)) {
                            showRescanUi()
                        } else {
                            showRefreshLayout()
                        }
                    }

                    else -> {}
                }
            }

        connectSubscription = RxBus.listen(ConnectEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { connectEvent ->
                Timber.d("ConnectionState : %s", connectEvent.eventId)
                AppLogUtilities.logI("$tag connectSubscriber ConnectionState : ${connectEvent.eventId}")
                when (connectEvent.eventId) {
                    // Shows DeviceNotConnectedDialog under the shared dialog tag, replacing any
                    // other dialog tagged dialog, such as the low-battery one.
                    14 -> {
                        val bottomSheetFragment = DeviceNotConnectedDialog()
                        val ft2 = requireActivity().supportFragmentManager.beginTransaction()
                        val prev2 = requireActivity().supportFragmentManager.findFragmentByTag("dialog")
                        if (prev2 != null) {
                            ft2.remove(prev2)
                        }
                        ft2.addToBackStack(null)
                        bottomSheetFragment.show(ft2, "dialog")
                        AppLogUtilities.logI("$tag connectSubscriber ON_ERROR")
                    }

                    // The connecting dialog appears only when a device was tapped and has a name;
                    // the log line is written either way.
                    4 -> {
                        selectedDevice?.let { device ->
                            device.name?.let {
                                DeviceConnectingDialog.show(
                                    requireActivity().supportFragmentManager,
                                    it,
                                    getString(R.string.device_connecting)
                                )
                            }
                        }
                        AppLogUtilities.logI("$tag connectSubscriber ON_CONNECTING")
                    }

                    // Logged as ON_DEVICE_READY. Before any OTA, this adopts the connected device,
                    // shows the battery-fetch message and publishes 7 then 3; readings that arrive
                    // afterwards are judged by the battery listener. Once firmware event 11 has
                    // set otaStarted, the same event creates the case device instead.
                    8 -> {
                        if (otaStarted) {
                            createCaseDevice(selectedDevice?.name!!)
                        } else {
                            // Replaces the tapped device with the object this event carries, so
                            // the later battery, case-device and updateDeviceInfo steps use it.
                            selectedDevice = connectEvent.data as EcgDevice
                            selectedDevice!!.name?.let {
                                DeviceConnectingDialog.show(
                                    requireActivity().supportFragmentManager,
                                    it,
                                    getString(R.string.fetching_battery)
                                )
                            }
                            publishDeviceSelected()
                            RxBus.publish(
                                EcgEvents(
                                    3,
                                    selectedDevice
                                )
                            )
                            AppLogUtilities.logI("$tag connectSubscriber ON_DEVICE_READY")
                        }
                    }

                    // After a 2000 ms wait on the main dispatcher, republishes EcgEvents 0 with
                    // the selected device, the same event publishDeviceValidated sends.
                    13 -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(2000)
                            RxBus.publish(
                                EcgEvents(
                                    0,
                                    selectedDevice
                                )
                            )
                        }
                    }

                    else -> {}
                }
            }

        // Firmware event 11 marks OTA as started and shows the OTA message. Events 14 and 15 only
        // log their String payload, and 16 goes straight to case-device creation.
        firmwareSubscription = RxBus.listen(EcgResponseEvents::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { deviceStatusEvent ->
                Timber.i(
                    "EcgPatchPairingScreen  firmwareUpdateSubscriber ConnectionState " + deviceStatusEvent.eventId + " "
                )
                AppLogUtilities.logI(
                    "$tag firmwareUpdateSubscriber ConnectionState ${deviceStatusEvent.eventId} "
                )
                when (deviceStatusEvent.eventId) {
                    11 -> {
                        otaStarted = true
                        selectedDevice?.name?.let {
                            DeviceConnectingDialog.show(
                                requireActivity().supportFragmentManager, it, getString(
                                    R.string.ota_start
                                )
                            )
                        }
                    }

                    14, 15 -> {
                        val error = deviceStatusEvent.data as String?
                        Timber.i("EcgPatchPairingScreen firmware error $error ")
                        AppLogUtilities.logI("$tag firmware error $error ")
                    }

                    16 -> {
                        Timber.i("EcgPatchPairingScreen firmware up to date")
                        AppLogUtilities.logI("$tag firmware up to date")
                        // Needs selectedDevice and its name to be non-null; case-device creation
                        // uses only the name.
                        createCaseDevice(selectedDevice?.name!!)
                    }

                    else -> {}
                }
            }

        // The root view has to be focusable in touch mode and hold focus to receive key events, so
        // the back listener below depends on these two calls.
        requireView().setFocusableInTouchMode(true)
        requireView().requestFocus()
        requireView().setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Acts only on ACTION_UP, so one back press triggers handleBackPress once and not on both down
                // and up.
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The return value of handleBackPress is ignored; a back key-up is always
                    // consumed here.
                    handleBackPress()
                    return true
                }
                return false
            }
        })
    }

    /**
     * ecgViewModel has to exist before setupViews runs, because setupViews observes its LiveData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity = getActivity()
        val arguments = getArguments()
        bluetoothAdapter = (requireContext()
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The activity scope shares this instance with the host and its other fragments;
        // ecgViewModel below is scoped to this fragment alone.
        homeViewModel = ViewModelProvider(requireActivity()).get(
            HomeScreenViewModel::class.java
        )
        ecgViewModel = ViewModelProvider(this).get(
            EcgPatchPairingViewModel::class.java
        )
        setupViews()
    }

    private fun requestLocationPermissions() {
        // On full grant, the scan starts right away. Any denied permission opens the app settings instead.
        scanPermissionChecker.addPermissions(*getRequiredPermissions()).setDescription(getPermissionRationale())
            .setResultCallback { result ->
                val allGranted = result.all { it.value }
                // Requires every entry in the result map to be true; an empty map also counts as
                // granted, because all on an empty collection returns true.
                if (allGranted) {
                    Timber.v("askPermission")
                    AppLogUtilities.logI("$tag askPermission ")
                    permissionAsked = true
                    startScanWithLocation()
                } else {
                    openAppSettings()
                }
            }
    }

    /**
     * Reached only from the aboutPermissions fragment result.
     */
    private fun enableBluetoothAndRestartScan() {
        if(bluetoothAdapter!=null)
        bluetoothEnabled = bluetoothAdapter!!.isEnabled()
        if (!bluetoothEnabled) {
            // enable() is asynchronous, and the flag is set without waiting for the adapter state
            // to change.
            bluetoothAdapter!!.enable()
            bluetoothEnabled = true
        }
        // After 2000 ms, the scan restarts only if the fragment is still visible, so a hidden or
        // closed screen does not start scanning.
        CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            if (this@ScanDeviceFragment.isVisible()) {
                restartScan()
            }
        }
    }

    /**
     * Permission comes first: with location permission the scan path runs at once, and without it
     * the request runs and, on full grant, continues into the same startScanWithLocation.
     */
    private fun checkBluetoothAndScan() {
        if (hasLocationPermissions()) {
            startScanWithLocation()
        } else {
            requestLocationPermissions()
        }
    }

    private fun startScanWithLocation() {

        // The host has to be a ConnectPatchActivity for this cast. When its BLE is not ready,
        // BluetoothState(false) is published instead of scanning.
        if ((requireActivity() as ConnectPatchActivity).isBleReady()) {
            val isLocationOn = Util.isLocationEnable(requireActivity())
            // Compared with false explicitly, so only a false result asks for location settings;
            // any other result goes on to restartScan.
            if (isLocationOn == false) {
                requestLocationSettings()
            } else {
                restartScan()
            }
        } else {
            RxBus.publish(BluetoothState(false))
        }
    }

    private fun setupViews() {
        // Both fragment result listeners use the activity's fragment manager with
        // viewLifecycleOwner, so they are removed when this view is destroyed and registered again
        // for the next view.
        registerAboutPermissionsListener()
        registerDeviceConnectedListener()

        requireView().findViewById<ImageView>(ViewIds.id.closeButton)
            .setOnClickListener {
                EventsUtils.sendInsightEvent("UserClosedConnectDeviceScreen")
                patchPairingScreenListener.onScreenClosed()
            }

        // Each tap logs the current count, increments it, shows the scanning layout and publishes
        // START_SCAN. The count is at least 2 after the first tap, so the contact-support hint
        // appears on every tap.
        requireView().findViewById<AppCompatButton>(ViewIds.id.btnReScan)
            .setOnClickListener {
                EventsUtils.sendEventWithKeyValue("TappedOnReScan", "rescanCount", rescanCount)
                rescanCount++
                    restartScanUi()
                if(rescanCount>1){
                    showContactSupport()
                }
            }

        requireView().findViewById<RecyclerView>(ViewIds.id.patch_sensor_recyclerView)
            .layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(ViewIds.id.patch_sensor_recyclerView)
            .setHasFixedSize(true)
        // A new list per view; see scannedDevices for why it has to stay the same instance after
        // the adapter is built.
        scannedDevices = arrayListOf()
        deviceAdapter = ScannedDeviceAdapter(
            requireContext(), scannedDevices,
            object : DeviceClickListener {
                // Tapping a row records the device and starts server validation of its name, which
                // has to be non-null.
                override fun onDeviceClick(v: View?, position: Int, device: EcgDevice?) {
                    Timber.d("+++++DEVICE selected++++ %s",  device?.name)
                    AppLogUtilities.logI("$tag Device selected ${device?.name}")
                    EventsUtils.sendEventWithData(
                        "VV330SelectedDeviceForPairing", device?.name
                    )
                    selectedDevice = device
                    startPairing(device?.name!!)
                }
            }
        )
        requireView().findViewById<RecyclerView>(ViewIds.id.patch_sensor_recyclerView)
            .adapter = deviceAdapter

        // These observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // attached again when setupViews runs for a new view.
        ecgViewModel.caseDevicesResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                handleScanResult(result)
            })

        ecgViewModel.pairDeviceResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                handlePairingResult(result)
            })
        // The contact-support link is prepared now; showContactSupport later rebuilds it and makes
        // it visible.
        val findViewById = requireView().findViewById<TextView>(ViewIds.id.contactSupportText)
        setContactSupportLink(findViewById)
    }

    private fun startPairing(name: String) {
        // Validation is requested before the observer is attached; LiveData delivers any value it
        // already holds to a new observer once the view is active.
        ecgViewModel.validatePatch(name)
        // Any earlier observer is removed, then one is attached using the view lifecycle owner.
        val resultLiveData =
            ecgViewModel.validPatchResult
        // Without this removal, every tap would add one more observer and each result would be
        // handled once per observer.
        resultLiveData.removeObservers(viewLifecycleOwner)
        resultLiveData
            .observe(
                viewLifecycleOwner
            ) { result: com.brirotro.sdk.result.ApiResult<ValidPatchResponse> ->
                handleValidationResult(result)
            }
    }

    /**
     * Loading runs configureLocationService; Success and Failure both call clearPermissionState
     * before their own handling.
     */
    private fun handleValidationResult(result: com.brirotro.sdk.result.ApiResult<ValidPatchResponse>) {
        if (result is com.brirotro.sdk.result.ApiResult.Loading) {
            configureLocationService(requireActivity())
        } else if (result is com.brirotro.sdk.result.ApiResult.Success<ValidPatchResponse>) {
            clearPermissionState()
            // isValid true publishes EcgEvents 0 with the selected device; false shows the
            // server's message as a short toast.
            if (result.data!!.isValid!!) {
                publishDeviceValidated()
            } else {
                Toast.makeText(requireContext(), result.data!!.message, Toast.LENGTH_SHORT).show()
            }
        } else if (result is com.brirotro.sdk.result.ApiResult.Failure) {
            clearPermissionState()
            // Every Failure, whatever its cause, shows this already-in-use text followed by the
            // failure message.
            Toast.makeText(requireContext(), "Device is already in use, Please select another one and error message ${result.message} ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Event 7 carries selectedDevice; connect event 8 publishes it just before event 3.
     */
    private fun publishDeviceSelected() {
        RxBus.publish(
            EcgEvents(
                7, selectedDevice
            )
        )
    }

    /**
     * Event 0 carries selectedDevice; connect event 13 republishes the same event after 2 s.
     */
    private fun publishDeviceValidated() {
        RxBus.publish(
            EcgEvents(
                0, selectedDevice
            )
        )
    }

    /**
     * Called from the scan listener, which observes on AndroidSchedulers.mainThread; callers
     * deduplicate by id before calling.
     */
    @UiThread
    private fun addScannedDevice(ecgDevice: EcgDevice) {
        requireView().findViewById<RecyclerView>(ViewIds.id.patch_sensor_recyclerView).visibility =
            View.VISIBLE
        requireView().findViewById<android.widget.TextView>(ViewIds.id.deviceListTitle).visibility =
            View.VISIBLE
        // A found device cancels the pending rescan log task.
        handlerWithId.removeCallbacks(rescanTimeoutTask)
        scannedDevices.add(
            StatusDevice(ecgDevice)
        )

        // Redraws the whole list rather than inserting one row; the adapter reads the shared
        // scannedDevices list.
        deviceAdapter?.notifyDataSetChanged()

    }

    private fun createCaseDevice(name: String) {
        // The first field is always empty here, so only the patch name identifies the device.
        val deviceValidationRequest = DeviceValidationRequest("", name)
        Timber.d("Create Case Device method")
        AppLogUtilities.logI("$tag Create Case Device method")
        // The request is serialised with Gson and sent as analytics data before the view model
        // call.
        EventsUtils.sendEventWithData("EcgValidationApiCall",Json.gson().toJson(deviceValidationRequest))
        ecgViewModel.validateDevice(deviceValidationRequest)
    }

    /**
     * On Success, DeviceConnectedDialog is shown for the selected device's name; the data inside
     * Success is not read.
     */
    private fun handlePairingResult(result: com.brirotro.sdk.result.ApiResult<Device>) {
        Timber.v("device validation response %s", result)
        AppLogUtilities.logI("$tag device validation response ")
        if (result is com.brirotro.sdk.result.ApiResult.Loading) {
            configureLocationService(requireActivity())
        } else if (result is com.brirotro.sdk.result.ApiResult.Success<Device>) {
            clearPermissionState()
            showDeviceNameDialog(selectedDevice?.name!!)

        } else if (result is com.brirotro.sdk.result.ApiResult.Failure) {
            clearPermissionState()
            Toast.makeText(requireContext(), "Device pairing Failed", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Result of the case-device lookup. On Success, the selected device is stored as the last
     * updated device only when the returned device is in the live-streaming stage; other stages
     * change nothing.
     */
    private fun handleScanResult(result: com.brirotro.sdk.result.ApiResult<Device>) {
        if (result is com.brirotro.sdk.result.ApiResult.Loading) {
            configureLocationService(requireActivity())
        } else if (result is com.brirotro.sdk.result.ApiResult.Success<Device>) {
            clearPermissionState()
            if (result.data!!.isDeviceInLiveStreamingOnGoingStage()) {
                setLastUpdatedDevice(selectedDevice!!)
            }
        } else if (result is com.brirotro.sdk.result.ApiResult.Failure) {
            clearPermissionState()
            Toast.makeText(requireContext(), "Failed to fetch case device", Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Writes into the LastUpdatedVitals singleton, so any code reading that instance sees this
     * device.
     */
    private fun setLastUpdatedDevice(ecgDevice: EcgDevice) {
        LastUpdatedVitals.INSTANCE.ecgDevice = ecgDevice
    }

    private fun setContactSupportLink(findViewById: TextView) {
        val destring = SpannableStringBuilder(
            getString(R.string.contact_support_for_further_assistance)
        )
        // Only characters 0 to 15 of the string are clickable, so the resource text has to be at
        // least 15 characters long or setSpan throws.
        destring.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showContactUsDialog()
            }
        }, 0, 15, 0)

        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight color
        // hides the tap highlight.
        findViewById.movementMethod = LinkMovementMethod.getInstance()
        findViewById.setText(destring, TextView.BufferType.SPANNABLE)
        findViewById.highlightColor = getResources().getColor(R.color.transparent, null)
        findViewById.setLinkTextColor(getResources().getColor(R.color.vigo_ascent_color, null))
    }

    private fun showContactUsDialog() {
        val contactUsDialogFragment = com.brirotro.sdk.ui.ContactUsDialogFragment()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        // Uses its own contactUsDialog tag, so it replaces only an earlier contact-us dialog and
        // leaves dialogs tagged dialog alone.
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("contactUsDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        contactUsDialogFragment.show(ft, "contactUsDialog")
    }

    /**
     * Clears and redraws the list immediately, then hands publishScanState to AppThread.nuiPost
     * under the label wait and scan, with 2000 as the last argument.
     */
    private fun restartScan() {
        scannedDevices.clear()
        deviceAdapter?.notifyDataSetChanged()

        AppThread.nuiPost("wait and scan", { publishScanState() }, 2000)
    }

    private fun publishScanState() {
        Timber.v("state scan device")
        AppLogUtilities.logI("state scan device")
        // START_SCAN carries no payload; found devices reach this screen through the scan
        // listener's ScanEvent handling.
        RxBus.publish(EcgEvents(EcgEvents.START_SCAN, null))
    }

    private fun registerAboutPermissionsListener() {

        // The bundle is ignored; any aboutPermissions result turns Bluetooth on if needed and
        // restarts the scan.
        requireActivity().getSupportFragmentManager()
            .setFragmentResultListener("aboutPermissions", viewLifecycleOwner) { _, _ ->
                enableBluetoothAndRestartScan()
            }
    }

    private fun registerDeviceConnectedListener() {
        requireActivity().getSupportFragmentManager()
            .setFragmentResultListener("deviceConnectedPopup", viewLifecycleOwner) { _, _ ->
                updateDeviceInfo()
                // Device info is written before the host is told that pairing is confirmed.
                patchPairingScreenListener.onPairingConfirmed()
            }
    }

    private fun updateDeviceInfo() {
        // Requires a cached DeviceUtils device and a selected device with an id. The selected id
        // becomes the cached deviceAddress, and rssi and extras are copied before updateDevice
        // stores it.
        val ecgDevice = DeviceUtils.ecgDevice
        ecgDevice!!.deviceAddress = selectedDevice!!.id!!
        ecgDevice.rssi = selectedDevice!!.rssi
        ecgDevice.extras = selectedDevice!!.extras
        DeviceUtils.updateDevice(ecgDevice)
    }

    /**
     * deviceName has to be non-null.
     */
    private fun showDeviceNameDialog(deviceName: String?) {
        DeviceConnectedDialog
            .show(requireActivity().getSupportFragmentManager(), deviceName!!)
    }

    /**
     * Rebuilds the link span each time it is shown, then reveals both the contact text and the
     * tv_might_help view.
     */
    private fun showContactSupport() {
        val findViewById = requireView().findViewById<TextView>(ViewIds.id.contactSupportText)
        setContactSupportLink(findViewById)
        requireView().findViewById<TextView>(ViewIds.id.contactSupportText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.id.tv_might_help).visibility = View.VISIBLE

    }


    /**
     * Sets patchImage to the found drawable, hides searchingLayout and shows deviceFoundImage;
     * showSearchingState reverses all three.
     */
    private fun showDeviceFound() {
        val imageView = requireView().findViewById<ImageView>(ViewIds.id.patchImage)
        imageView.setImageDrawable(com.brirotro.sdk.util4.ColorUtils.getDrawable(R.drawable.device_found_image))

        requireView().findViewById<LinearLayout>(ViewIds.id.searchingLayout).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.id.deviceFoundImage).visibility = View.VISIBLE
    }

    private fun showSearchingState() {
        // Glide loads the searching drawable into patchImage with centerInside scaling.
        Glide.with(this).load(R.drawable.patch_searching)
            .centerInside()
            .into(requireView().findViewById<ImageView>(ViewIds.id.patchImage))
        requireView().findViewById<LinearLayout>(ViewIds.id.searchingLayout).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(ViewIds.id.deviceFoundImage).setVisibility(View.GONE)
    }

    /**
     * Only acts when the list is empty, and uses the nullable view, so it does nothing once the
     * view is gone.
     */
    private fun showRescanUi() {
        if(CollectionUtils.isEmpty(scannedDevices)) {
            Timber.v("Display Rescan UI")
            AppLogUtilities.logI("Display Rescan UI")
            val scanDevice = view?.findViewById<View>(ViewIds.id.scanningLayout)
            scanDevice?.setVisibility(View.GONE)
            val noDevice = view?.findViewById<View>(ViewIds.id.noDeviceLayout)
            noDevice?.setVisibility(View.VISIBLE)
        }
    }

    private fun showRefreshLayout() {
        // Checks that the view and refreshLayout exist before requireView, so a late scan event
        // after the view is gone does nothing.
        if (view?.findViewById<View>(ViewIds.id.refreshLayout) != null) {
            val refreshView = requireView().findViewById<TextView>(ViewIds.id.refreshLayout)
            setRefreshLink(refreshView)
            requireView().findViewById<TextView>(ViewIds.id.refreshLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Null-safe, so it can run after the view has been destroyed.
     */
    private fun hideRefreshLayout() {
        view?.findViewById<TextView>(ViewIds.id.refreshLayout)?.visibility = View.GONE
    }

    /**
     * Unlike restartScan, this keeps the current list and publishes START_SCAN at once.
     */
    private fun restartScanUi() {
        requireView().findViewById<View>(ViewIds.id.noDeviceLayout).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.id.scanningLayout).visibility = View.VISIBLE
        publishScanState()
    }

    private fun setRefreshLink(findViewById: TextView?) {
        val destring = SpannableStringBuilder(getString(R.string.didnt_find_device))
        // " Refresh " is 9 characters including both spaces, so the span from length-9 to length
        // covers exactly that text; the question mark appended afterwards lies outside the span.
        destring.append(" Refresh ")
        destring.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                EventsUtils.sendInsightEvent("TappedOnRefresh")
                resetScanList()
            }
        }, destring.length-9
            , destring.length, 0);
        destring.append(getString(R.string._question_mark))
        // The TextView may be null; every call on it is null-safe, so a missing view leaves
        // nothing set.
        findViewById?.movementMethod = LinkMovementMethod.getInstance()
        findViewById?.setText(destring, TextView.BufferType.SPANNABLE)
        findViewById?.setLinkTextColor(getResources().getColor(R.color.vigo_ascent_color, null))
    }

    /**
     * Clears the list, hides the refresh prompt and list title, and restarts the scan. restartScan
     * clears and notifies again, so the final notify here redraws an empty list.
     */
    private fun resetScanList(){
        scannedDevices.clear()
        EventsUtils.sendInsightEvent("DeviceListCleared")
        requireView().findViewById<android.widget.TextView>(ViewIds.id.refreshLayout).visibility =
            View.GONE
        requireView().findViewById<android.widget.TextView>(ViewIds.id.deviceListTitle).visibility =
            View.GONE
        restartScan()
        deviceAdapter?.notifyDataSetChanged()
    }

    /**
     * Publishes EcgEvents 11 before delegating to the base class, the same event the low-battery
     * path sends; it is reached from the back-key listener set in onResume.
     */
    override fun handleBackPress(): Boolean {
        RxBus.publish(
            EcgEvents(
                11,
                null
            )
        )
        return super.handleBackPress()
    }

    /**
     * Adds nothing to the base behaviour; the listeners and the poll are stopped in onPause
     * instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
