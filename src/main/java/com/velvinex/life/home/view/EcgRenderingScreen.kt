/*
 * Runs the live ECG screen for a monitored case: it draws incoming ECG samples, shows heart rate,
 * battery and Bluetooth state, and switches the layout according to the case stage stored in
 * SharedPrefs and the ECG device cached by DeviceUtils. Most updates arrive as RxBus events
 * subscribed in onResume and disposed in onPause, onStop or onDestroyView, so the screen reacts
 * only while it is visible. Starting a recording is a chain: the apply-patch dialog publishes a
 * start-sampling event, the sampling response triggers a livestream start-time update, and that
 * success refetches the case devices. The refetch then starts monitoring, and a successful start
 * schedules ingestion and active-case workers. refreshActiveCaseState and refreshDeviceControls
 * rebuild visibility from the cached state, and many handlers call them after any change.
 */
package com.velvinex.life.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.peel.prefs.SharedPrefs
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.onboarding.view.ConnectPatchActivity
import com.velvinex.life.ui.models.DeviceModel
import com.velvinex.life.utils.ConnectivityChecker
import com.velvinex.life.viewmodel.EcgViewModel
import com.velvinex.life.viewmodel.HomeScreenViewModel
import com.velvinex.life.viewmodel.ReplaceDeviceViewModel
import com.velvinex.life.viewmodel.StopMonitoringViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.events.UpdateIngestionConfigScheduler
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgEvents
import com.brinerio.events.EcgResponseEvents
import com.brinerio.events.RefreshTriggerServiceEvent
import com.brinerio.events.ScheduleBulkLeadEvent
import com.brinerio.events.ShowCaseEvent
import com.brinerio.events.StartSyncEvent
import com.brinerio.events.StopSyncEvent
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.BatteryStatusWork
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.CaseStageChange
import com.brinerio.models.CaseStageDataSync
import com.brinerio.models.Customer
import com.brinerio.models.Device
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceConnectionStatusChanged
import com.brinerio.models.DeviceId
import com.brinerio.models.DeviceInfo
import com.brinerio.models.EcgDevice
import com.brinerio.models.EcgErrorResponse
import com.brinerio.models.EcgLeadStatus
import com.brinerio.models.EcgSampleData
import com.brinerio.models.GuestDetails
import com.brinerio.models.IngestionConfigParams
import com.brinerio.models.LastUpdatedVitals
import com.brinerio.models.LiveStreamingTime
import com.brinerio.models.NoActiveCase
import com.brinerio.models.ShowCaseModel
import com.brinerio.models.StartDataSyncECG
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.monitors.EcgPatchDataMonitor
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.TimeUtils
import com.brinerio.workers.IngestionFrequency
import com.brirotro.sdk.common.ble.utils.BluetoothUtils
import com.brirotro.sdk.casehome.HiltBaseFragment as BaseFragment
import com.brirotro.sdk.dialog.ApplyPatchDialog
import com.brirotro.sdk.dialog.LeadOffDialog
import com.brirotro.sdk.casehome.LogSymptomsFragment as LogSymptomsDialog
import com.brirotro.sdk.ui.ContactUsDialogFragment
import io.reactivex.disposables.Disposable as RxDisposable
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.ecg.EcgRenderer
import com.brirotro.sdk.dialog.ReplaceDeviceDialog
import com.brirotro.sdk.dialog.ContactSupportDialog as GuestUserPopupDialog
import com.brirotro.sdk.util4.NetworkConnectivity
import com.brirotro.sdk.scheduler.ActiveCaseUpdateScheduler
import com.brirotro.sdk.scheduler.DataIngestionFrequencyScheduler
import com.brirotro.sdk.scheduling.WorkScheduler
import com.brirotro.sdk.util4.ColorUtils

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_ecg_rendering.*

import timber.log.Timber

import vigo.life.android.R

/**
 * Hilt entry-point fragment whose views come from the synthetic references of
 * fragment_ecg_rendering, so view access is valid only between onCreateView and onDestroyView;
 * view models are looked up in onViewCreated and must not be used before it.
 */
@AndroidEntryPoint
class EcgRenderingScreen : BaseFragment() {
    /**
     * Prefix added to every log line written by this fragment.
     */
    private val tag = EcgRenderingScreen::class.java.simpleName
    /**
     * Host activity, cast in onAttach; read only by onProceedClicked when the stored customer
     * lacks date of birth or gender.
     */
    private lateinit var listener: EcgScreenListener
    /**
     * Scoped to this fragment, so its LiveData results are not shared with other screens of the
     * activity.
     */
    private lateinit var ecgViewModel: EcgViewModel
    /**
     * This and the two view models below are scoped to the activity, so their LiveData values
     * outlive this fragment and are shared with other fragments of the same activity.
     */
    private lateinit var stopMonitoringViewModel: StopMonitoringViewModel
    private lateinit var replaceDeviceViewModel: ReplaceDeviceViewModel
    private lateinit var homeScreenViewModel: HomeScreenViewModel
    /**
     * Null until createEcgRenderer finds a device in a monitoring-started or data-sync-started
     * stage; every draw call goes through ?. or a null check, so samples are dropped while it is
     * null.
     */
    private var ecgRenderer: EcgRenderer? = null
    /**
     * Latest network state from connectionObserver; it starts false, so until the first emission a
     * data-sync stage is treated as offline.
     */
    private var isConnected = false
    /**
     * Each of these holds one RxBus subscription made in onResume; they are kept so the matching
     * lifecycle callback can dispose them.
     */
    private var caseStageDataSyncSubscription: RxDisposable? = null
    private var caseStageChangeSubscription: RxDisposable? = null
    private var leadStatusSubscription: RxDisposable? = null
    private var noActiveCaseSubscription: RxDisposable? = null
    private var startDataSyncSubscription: RxDisposable? = null
    private var connectionStatusSubscription: RxDisposable? = null
    private var batteryStatusSubscription: RxDisposable? = null
    private var ecgSampleSubscription: RxDisposable? = null
    private var connectEventSubscription: RxDisposable? = null
    private var startSyncSubscription: RxDisposable? = null
    private var stopSyncSubscription: RxDisposable? = null
    private var ecgResponseSubscription: RxDisposable? = null
    /**
     * Copy of the last lead status event; null means none has arrived yet, and onEcgSampleData
     * treats null as lead on when deciding whether to draw.
     */
    private var leadStatus: EcgLeadStatus? = null
    private var bluetoothStateSubscription: RxDisposable? = null
    private var refreshTriggerSubscription: RxDisposable? = null
    private var ingestionConfigSubscription: RxDisposable? = null
    /**
     * Counts livestream start-time attempts; it is only written to the logs.
     */
    private var updateTimeCount = 0
    /**
     * UTC start time captured in updateLivestreamStartTime and read with !! in
     * onLivestreamUpdated, so a success result must follow a call on this same fragment instance.
     */
    private var liveStreamingStartTime: String? = null

    /**
     * Kept as one instance so onResume passes the same observer each time; LiveData ignores a
     * second registration of the same observer with the same owner instead of adding a duplicate.
     */
    private val connectionObserver = Observer<Boolean> { isConnected ->
        onConnectionChanged(isConnected)
    }

    /**
     * Implemented by the host activity; the fragment calls it with firstTimeLogin false and
     * shouldContinueEcgMonitoringFlow true when the profile needs completing before connecting a
     * patch.
     */
    interface EcgScreenListener {
        fun onProfileCheckRequired(
            firstTimeLogin: Boolean,
            shouldContinueEcgMonitoringFlow: Boolean
        )
    }

    /**
     * Takes the listener from the host context; the catch only covers IllegalStateException, so
     * the listener stays unassigned unless the cast succeeds.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as EcgScreenListener
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Only inflates the layout; all view wiring happens in onViewCreated, after the synthetic view
     * references can resolve.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ecg_rendering, container, false)
    }

    /**
     * Forces the crucial ingestion frequency: its batch size and window length are stored under
     * INGESTION_CONFIGURATION_DETAILS first, then both the database work and the frequency
     * scheduler are started. The write must come before scheduling so the workers pick up this
     * configuration. Called after monitoring starts successfully and whenever the bus asks for the
     * ingestion schedule.
     */
    private fun triggerDataIngestionWorker() {
        val ingestionFrequency = IngestionFrequency.CRUCIAL_FREQUENCY
        val ingestionConfigParams = IngestionConfigParams(
            ingestionFrequency.batchSize,
            ingestionFrequency.windowFrequencyInMin
        )
        SharedPrefs.put(
            AppKeys.INGESTION_CONFIGURATION_DETAILS,
            ingestionConfigParams
        )
        WorkScheduler.scheduleDbDataWork(requireContext())
        DataIngestionFrequencyScheduler.schedule(requireContext())

        AppLogUtilities.logD("triggerDataIngestionScheduleWorker DataIngestionFrequencyWorkerManger called.")

    }

    /**
     * Handles the data-sync API result: Loading configures the location service, while both
     * Success and Failure clear the permission state. Success then marks the case inactive in the
     * shared home view model, and Failure reports the message to analytics and greys out the
     * vitals area.
     */
    private fun onDataSyncResponse(result: ApiResult<CaseInititaliseResponse>) {
        if (result is ApiResult.Loading) {
            configureLocationService(requireContext())
        } else if (result is ApiResult.Success) {
            clearPermissionState()
            AppLogUtilities.logI("$tag DataSync API completed too")
            Timber.i("$tag DataSync API completed too")
            homeScreenViewModel.setCaseActive(false)
        } else if (result is ApiResult.Failure) {
            clearPermissionState()
            EventsUtils.sendEventWithData("DataSyncApiFailed", result.message)
            AppLogUtilities.logI("$tag DataSync complete unsuccessful")
            Timber.i("$tag DataSync complete unsuccessful")
            resetVitalsUi()
        }
    }

    /**
     * Runs only when the stored active case is in the DATASYNC stage; the event payload itself is
     * not read. It sends the patch id of the cached ECG device with the flag false and then routes
     * every later data-sync result to onDataSyncResponse.
     */
    private fun onStartDataSync(startDataSyncECG: StartDataSyncECG) {
        val activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE)
        if (activeCase != null && activeCase.stage == ActiveCaseStage.DATASYNC.value) {
            val ecgDevice = DeviceUtils.ecgDevice
            // Requires a cached ECG device with a non-null instance; if either is missing the !!
            // throws before the request is made.
            stopMonitoringViewModel.syncDeviceInfo(
                DeviceInfo(
                    ecgDevice?.instance!!.patchId,
                    false
                )
            )
            stopMonitoringViewModel.caseInitialiseLiveData
                .observe(this) { dataSync -> onDataSyncResponse(dataSync) }
            AppLogUtilities.logI("$tag DataSync - DONE")
            Timber.i("$tag DataSync - DONE")
        }
    }

    /**
     * Rebuilds visibility from the stored active case stage, then lets a valid recent past case
     * override it. Each stage maps to one layout: LIVESTREAMING shows the ECG view, INITIALIZED
     * and ADDDEVICE return to patch setup, DATASYNC shows network or upload state, MONITORING
     * refreshes device controls, and DATASYNCCOMPLETED hides the Bluetooth-off layout. With no
     * stored active case, the first part does nothing.
     */
    private fun refreshActiveCaseState() {
        val activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE)
        if (activeCase != null) {
            val stage = activeCase.stage
            if (stage == ActiveCaseStage.LIVESTREAMING.value) {
                showRenderingView()
                refreshDeviceControls()
            } else if (stage == ActiveCaseStage.INITIALIZED.value || stage == ActiveCaseStage.ADDDEVICE.value) {
                hideEcgConnectingLoader()
                hideMonitoringViews()
            } else if (stage == ActiveCaseStage.DATASYNC.value) {
                hideEcgConnectingLoader()
                if (!isConnected && (BluetoothUtils.isBluetoothEnabled() || !BluetoothUtils.isBluetoothEnabled())) {
                    showNoInternetDuringDataSync()
                }
                if (isConnected) {
                    hideNoInternetDuringDataSync()
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        showUploadingToCloud()
                    } else {
                        setLoaderVisibility(false)
                    }
                }
            } else if (stage == ActiveCaseStage.MONITORING.value) {
                refreshDeviceControls()
                // The showcase event is published only the first time: once ShowCaseModel(true,
                // false, false) is stored under SHOW_VIEW, later MONITORING refreshes skip this
                // block.
                val showCaseModel: ShowCaseModel? = SharedPrefs.get(AppKeys.SHOW_VIEW)
                if (showCaseModel == null) {
                    RxBus.publish(ShowCaseEvent())
                    SharedPrefs.put(
                        AppKeys.SHOW_VIEW,
                        ShowCaseModel(true, false, false)
                    )
                }
            } else if (stage == ActiveCaseStage.DATASYNCCOMPLETED.value) {
                // Passing true hides the Bluetooth-off layout (see setLoaderVisibility).
                setLoaderVisibility(true)
            }
        }

        // Runs after the stage branches, so a recent past case that CaseUtils validates wins over
        // whatever the stage set. It switches the screen to the patch-removal instructions, greys
        // the vitals, and reverts the app bar. The cast requires the host to be DashBoardScreen
        // and throws otherwise.
        val recentPastCase: CaseDetails? = SharedPrefs.get(AppKeys.RECENT_PAST_CASE)
        if (recentPastCase != null && CaseUtils.validateRecentPastCase()) {
            hideEcgConnectingLoader()
            setLoaderVisibility(false)
            llMonitoringView.visibility = View.GONE
            showRemoveDeviceInstructions()
            (activity as DashBoardScreen).revertHomeAppbar()
            leadOffBtn.visibility = View.GONE
            startSampling.visibility = View.GONE
            resetVitalsUi()
        }
    }

    /**
     * Shows the ECG trace area and hides the start button; used only for the LIVESTREAMING stage.
     */
    private fun showRenderingView() {
        ecgView.visibility = View.VISIBLE
        startSampling.visibility = View.GONE
    }

    /**
     * Returns the screen to its setup state: only the connect-patch button stays visible, the ECG
     * view keeps its space but is invisible, the vitals are greyed, and the Bluetooth icon gets
     * the no-device tint.
     */
    private fun hideMonitoringViews() {
        llRemovingEcgPatch.visibility = View.GONE
        ivVitalDeviceImage.visibility = View.GONE
        tvVitalMessage.visibility = View.GONE
        ecgView.visibility = View.INVISIBLE
        leadOffBtn.visibility = View.GONE
        startSampling.visibility = View.GONE
        initPatchSetup.visibility = View.VISIBLE
        resetVitalsUi()
        ivBluetoothImage.backgroundTintList = requireActivity().resources.getColorStateList(
            R.color.no_device_tint,
            null
        )
    }

    /**
     * Handles the active-case fetch. On success it stores the case and its number in SharedPrefs,
     * and in the monitoring stage it republishes CaseStageChange(MONITORING) and
     * BatteryStatusWork, so any subscriber (including this fragment while resumed) refreshes its
     * state. On failure it opens the login screen only for the exact session-expired message and
     * otherwise just logs.
     */
    private fun onActiveCaseUpdated(response: ApiResult<CaseInititaliseResponse>) {
        if (response is ApiResult.Loading) {
            configureLocationService(requireContext())
        } else if (response is ApiResult.Success) {
            clearPermissionState()
            EventsUtils.sendEventWithDataOnDemand(
                "ActiveCaseFetchedSuccessfully",
                Json.gson().toJson(response.data)
            )
            // Both the case and its case number are stored before the stage check below reads the
            // case back from SharedPrefs.
            SharedPrefs.put(AppKeys.ACTIVE_CASE, response.data)
            SharedPrefs.put(AppKeys.CASE_NUMBER, response.data.caseNumber)
            if (SharedPrefs.get(AppKeys.ACTIVE_CASE) != null) {
                SharedPrefs.get(AppKeys.ACTIVE_CASE).condition.id
                if (CaseUtils.activeCaseIsInMonitoringStage()) {
                    Timber.i("$tag show times in active response calling publish ")
                    AppLogUtilities.logI("$tag show times in active response calling publish")
                    RxBus.publish(CaseStageChange(ActiveCaseStage.MONITORING.value))
                    RxBus.publish(BatteryStatusWork())
                }
            }
        } else if (response is ApiResult.Failure) {
            clearPermissionState()
            // Compared as an exact string, so any other wording of the error only reaches the log
            // line.
            if (response.message == "java.lang.Throwable: SESSION_EXPIRED") startActivity(
                Intent(
                    requireContext(),
                    LoginScreen::class.java
                )
            )
            AppLogUtilities.logI("$tag activeCaseUpdate ${response.message}")
        }
    }

    private fun showStartSamplingButton() {
        initPatchSetup.visibility = View.GONE
        leadOffBtn.visibility = View.GONE
        startSampling.visibility = View.VISIBLE
    }

    /**
     * Sets the buttons and monitoring panel from the cached ECG device in two passes. First the
     * device stage picks the start button, the setup state, or the monitoring panel. Then the
     * connection status overrides it: a device that is not connected always ends with greyed
     * vitals and a hidden panel. Without a device, the panel is hidden, and the setup button
     * appears only when the case is neither in data sync nor completed.
     */
    private fun refreshDeviceControls() {
        val ecgDevice = DeviceUtils.ecgDevice
        if (ecgDevice != null) {
            if (DeviceUtils.isDeviceInLiveStreamingOnGoingStage(ecgDevice)) {
                startSampling.visibility = View.VISIBLE
                initPatchSetup.visibility = View.GONE
                llMonitoringView.visibility = View.GONE
            } else if (DeviceUtils.isDeviceStageValidationOnGoing(ecgDevice) || DeviceUtils.isDeviceInPairingOnGoingStage(
                    ecgDevice
                ) || DeviceUtils.isDeviceStageInitializationOnGoing(ecgDevice.id!!) ||
                DeviceUtils.isDeviceStageInitializationOnGoing(ecgDevice.id!!)
            ) {
                hideMonitoringViews()
            } else if (DeviceUtils.isDeviceInDataSyncStage(ecgDevice)) {
                llMonitoringView.visibility = View.GONE
                if (initPatchSetup.visibility == View.VISIBLE) {
                    initPatchSetup.visibility = View.GONE
                }
            } else {
                // While monitoring, the panel stays visible if the lead is on or a livestream is
                // still ongoing; lead off with no livestream hides it.
                if (DeviceUtils.isEcgDeviceInMonitoring) {
                    if (!DeviceUtils.patchLeadStatus && !ecgDevice.isDeviceInLiveStreamingOnGoingStage()) {
                        llMonitoringView.visibility = View.GONE
                    } else {
                        llMonitoringView.visibility = View.VISIBLE
                    }
                } else {
                    llMonitoringView.visibility = View.GONE
                }

                startSampling.visibility = View.GONE
                initPatchSetup.visibility = View.GONE
            }

            // Statuses are compared by their string form, so any status whose text differs from
            // CONNECTED's counts as disconnected. This check runs after the stage branch and can
            // hide a panel that branch just showed.
            var deviceStatus = DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!)
            updateBluetoothIconTint()

            if (deviceStatus.toString() != DeviceConnectionStatus.CONNECTED.toString()) {
                resetVitalsUi()
                llMonitoringView.visibility = View.GONE
            } else {
                enableVitalsUi()
                if (DeviceUtils.isEcgDeviceInMonitoring) {
                    llMonitoringView.visibility = View.VISIBLE
                }
            }
        } else {
            llMonitoringView.visibility = View.GONE

            if (CaseUtils.activeCaseIsInDataSyncStage() || CaseUtils.activeCaseIsInCompletedStage()) {
                initPatchSetup.visibility = View.GONE
                leadOffBtn.visibility = View.GONE
                startSampling.visibility = View.GONE
            } else {
                hideMonitoringViews()
            }
        }
    }

    /**
     * Handles the livestream start-time update. On success it saves the captured start time on the
     * cached device, reports it, and refetches the case devices, which continues in
     * onCaseDevicesFetched. On failure it reports the message and shows a short toast.
     */
    private fun onLivestreamUpdated(livestream: ApiResult<UpdateStatusResponse>) {
        if (livestream is ApiResult.Loading) {
            configureLocationService(requireContext())
        } else if (livestream is ApiResult.Success) {
            clearPermissionState()
            AppLogUtilities.logI("$tag livestream device updated Successfully")
            Timber.d("$tag livestream device updated Successfully")
            // Both the cached device and the captured start time must be present here; either
            // being null throws.
            val ecgDevice = DeviceUtils.ecgDevice!!
            ecgDevice.liveStreamingStartTime = liveStreamingStartTime!!
            DeviceUtils.updateDevice(ecgDevice)
            EventsUtils.sendEventWithData(
                "EcgLivestreamSuccess",
                Json.gson().toJson(livestream.data)
            )
            homeScreenViewModel.fetchCaseDevices("")
            // Clearing this fragment's observers before adding one keeps a single handler on
            // devicesList, so one fetch result is not processed several times.
            homeScreenViewModel.devicesList.removeObservers(this)
            homeScreenViewModel.devicesList
                .observe(this) { devices -> onCaseDevicesFetched(devices) }
        } else if (livestream is ApiResult.Failure) {
            clearPermissionState()
            EventsUtils.sendEventWithData(
                "EcgLivestreamFailed",
                Json.gson().toJson(livestream.message)
            )
            Toast.makeText(requireContext(), "livestream device update failed", Toast.LENGTH_SHORT)
                .show()
            AppLogUtilities.logI("$tag livestream device update failed")
        }
    }

    /**
     * Handles the start-monitoring result. Success schedules ingestion at the crucial frequency,
     * refetches the case devices, and schedules the active-case update one minute after the case
     * duration. Example: a totalDuration of 86,400,000 ms gives a delay of 86,460,000 ms; with no
     * stored case the delay is 60,000 ms.
     */
    private fun onStartMonitoringUpdated(response: ApiResult<Device>) {
        if (response is ApiResult.Loading) {
            configureLocationService(requireActivity())
        } else if (response is ApiResult.Success) {
            clearPermissionState()
            AppLogUtilities.logI(tag + " start monitoring updated Successfully")
            Timber.d(tag + " start monitoring updated Successfully")
            EventsUtils.sendEventWithData(
                "EcgMonitoringSuccess",
                Json.gson().toJson(response.data)
            )
            triggerDataIngestionWorker()
            homeScreenViewModel.fetchCaseDevices("")
            homeScreenViewModel.devicesList.removeObservers(this)
            homeScreenViewModel.devicesList
                .observe(this) { devices -> onCaseDevicesFetched(devices) }

            Timber.d("$tag started active case update worker ")
            AppLogUtilities.logI("$tag started active case update worker ")
            val activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            var totalDuration: Long = 0
            if (activeCase != null) {
                Timber.d("$tag activeCase totalDuration ${activeCase.totalDuration.durationInMillis}")
                totalDuration = activeCase.totalDuration.durationInMillis
            }
            // Schedule the case update one minute after the case duration ends
            ActiveCaseUpdateScheduler.schedule(
                Statics.APP.applicationContext,
                totalDuration + 60 * 1000
            )

        } else if (response is ApiResult.Failure) {
            clearPermissionState()
            AppLogUtilities.logI("$tag start monitoring update failed and ${response.message}")
            EventsUtils.sendEventWithData("EcgMonitoringFailed", response.message)
            Toast.makeText(
                requireContext(),
                "start monitoring update failed",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Handles the case-device list and decides the next step. If the cached device has only
     * reached the livestream-started stage, monitoring is started and its result goes to
     * onStartMonitoringUpdated. Otherwise the case is marked active, the active case is fetched
     * again, the renderer is created if allowed, and the controls are refreshed. A failure is
     * reported and clears the permission state without changing the layout.
     */
    private fun onCaseDevicesFetched(response: ApiResult<List<Device>>) {
        if (response is ApiResult.Loading) {
            configureLocationService(requireActivity())
        } else if (response is ApiResult.Success) {
            clearPermissionState()
            val devicesList = response.data
            Timber.d("$tag Case Devices fetched Successfully ")
            AppLogUtilities.logI("$tag Case Devices fetched Successfully")
            EventsUtils.sendCaseDevicesApiSuccessEvent(
                "VV330",
                Json.gson().toJson(response.data)
            )
            // The cast requires the API to return an ArrayList; any other List implementation
            // throws ClassCastException.
            SharedPrefs.put(
                AppKeys.DEVICES_LIST, devicesList as ArrayList<Device>
            )
            EventsUtils.sendEventWithData(
                "EcgMonitoringCall",
                Json.gson().toJson(DeviceId(DeviceUtils.ecgDevice!!.id!!))
            )
            val ecgDevice = DeviceUtils.ecgDevice
            if (ecgDevice!!.isDeviceInLiveStreamingStartedStage()) {
                ecgViewModel.startMonitoring(DeviceId(DeviceUtils.ecgDevice!!.id!!))
                // This observer is tied to the view lifecycle, unlike the fragment-scoped
                // observers elsewhere, so removal with viewLifecycleOwner clears only observers
                // added with that owner.
                ecgViewModel.startMonitoringResult.removeObservers(viewLifecycleOwner)
                ecgViewModel.startMonitoringResult
                    .observe(viewLifecycleOwner) { start -> onStartMonitoringUpdated(start) }

            } else {
                homeScreenViewModel.setCaseActive(true)
                homeScreenViewModel.activeCase.removeObservers(this)
                homeScreenViewModel.activeCase
                    .observe(this) { activeCase -> onActiveCaseUpdated(activeCase) }
                Timber.d(tag + " Case Devices fetched Successfully")
                AppLogUtilities.logI("$tag Case Devices fetched Successfully")
                EventsUtils.sendCaseDevicesApiSuccessEvent(
                    "VV330",
                    Json.gson().toJson(response.data)
                )
                SharedPrefs.put(
                    AppKeys.DEVICES_LIST, devicesList
                )
                createEcgRenderer()
                refreshDeviceControls()
            }
        } else if (response is ApiResult.Failure) {
            EventsUtils.sendEventWithData(
                "CaseDevicesFetchedFailed",
                Json.gson().toJson(response)
            )
            clearPermissionState()

        }
    }

    /**
     * When the apply-patch dialog reports the patch is on, stopSampling disables the start button
     * and publishes the START_SAMPLING and bulk-lead events that begin a recording.
     */
    private inner class ApplyPatchActionListener : ApplyPatchDialog.ApplyPatchListener {
        override fun onPatchApplied() {
            stopSampling()
        }
    }

    /**
     * After the replace-device dialog reports a disconnect, device controls are refreshed first
     * and case state second, so the case-state rules (including a recent past case) decide the
     * final layout.
     */
    private inner class ReplaceDeviceListener : ReplaceDeviceDialog.DeviceDisconnectedListener {
        override fun onDeviceDisconnected() {
            refreshDeviceControls()
            refreshActiveCaseState()
        }
    }

    /**
     * Acts only when the cached device is in the data-sync-started stage and the fragment is
     * attached. It hides the Bluetooth-off layout so the no-internet image and message are the
     * ones shown.
     */
    private fun showNoInternetDuringDataSync() {
        AppLogUtilities.logI("$tag during datasync stage - showNoInternetDuringDataSync ")
        if (DeviceUtils.ecgDevice != null) {
            val device = DeviceUtils.ecgDevice
            if (device!!.isDeviceInDataSyncStartedStage() && isAdded) {
                setLoaderVisibility(true)
                Glide.with(this).load(R.drawable.data_not_syncing).centerInside()
                    .into(ivVitalDeviceImage)
                ivVitalDeviceImage.visibility = View.VISIBLE
                tvVitalMessage.text =
                    getString(R.string.data_sync_halted_due_to_no_internet)
                tvVitalMessage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the image and message keep their layout space when the
     * network returns.
     */
    private fun hideNoInternetDuringDataSync() {
        AppLogUtilities.logI("$tag during datasync stage - hideNoInternetDuringDataSync ")
        if (DeviceUtils.ecgDevice != null) {
            val device = DeviceUtils.ecgDevice
            if (device!!.isDeviceInDataSyncStartedStage() && isAdded) {
                ivVitalDeviceImage.visibility = View.INVISIBLE
                tvVitalMessage.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Switches to the upload state for a data-sync case with network and Bluetooth: the vitals are
     * greyed, every action button and the trace are hidden, and the upload image and message are
     * shown. The small sync banner is hidden too, because it belongs to syncs during monitoring.
     */
    private fun showUploadingToCloud() {
        setLoaderVisibility(true)
        llMonitoringView.visibility = View.GONE
        resetVitalsUi()
        Glide.with(this).load(R.drawable.upload_to_cloud)
            .centerInside().into(ivVitalDeviceImage)
        tvVitalMessage.text =
            getString(R.string.ecg_uploading_info)
        ivVitalDeviceImage.visibility = View.VISIBLE
        tvVitalMessage.visibility = View.VISIBLE
        ecgView.visibility = View.INVISIBLE
        leadOffBtn.visibility = View.GONE
        startSampling.visibility = View.GONE
        initPatchSetup.visibility = View.GONE
        rlShowUploadCloudUI.visibility = View.GONE
    }

    /**
     * The banner appears only while the case is in the monitoring stage; the stop event hides it
     * whatever the stage.
     */
    private fun onStartSyncEvent(startSyncEvent: StartSyncEvent) {
        if (CaseUtils.activeCaseIsInMonitoringStage()) {
            rlShowUploadCloudUI.visibility = View.VISIBLE
        }
    }

    private fun onStopSyncEvent(stopSyncEvent: StopSyncEvent) {
        rlShowUploadCloudUI.visibility = View.GONE
    }

    /**
     * The event has no payload that matters; the state is re-read from SharedPrefs.
     */
    private fun onNoActiveCase(activeCase: NoActiveCase) {
        refreshActiveCaseState()
    }

    /**
     * Requires the host to be DashBoardScreen; the cast throws otherwise.
     */
    private fun onRefreshTrigger(event: RefreshTriggerServiceEvent) {
        (activity as DashBoardScreen).refreshTriggerService()
    }

    /**
     * Any connection change rebuilds the controls from DeviceUtils rather than from the event.
     */
    private fun onDeviceConnectionStatusChanged(changed: DeviceConnectionStatusChanged) {
        refreshDeviceControls()
    }

    /**
     * Decides what tapping connect-patch does, based on guest, case and customer data in
     * SharedPrefs. The guest popup and the case path are independent checks: a guest with an
     * active case gets the popup and still continues. With an active case, a customer missing date
     * of birth or gender is sent to the profile check; otherwise ConnectPatchActivity opens. With
     * no active case and no customer, nothing happens.
     */
    private fun onProceedClicked(view: View) {
        EventsUtils.sendInsightEvent("TappedOnConnectDevice")
        val guestDetail: GuestDetails? =
            SharedPrefs.get(AppKeys.GUEST_INFO)
        val activeCase: CaseInititaliseResponse? =
            SharedPrefs.get(AppKeys.ACTIVE_CASE)
        val customer: Customer? =
            SharedPrefs.get(AppKeys.CUSTOMER_INFO)
        if (guestDetail != null || (activeCase == null && customer != null)) {
            AppLogUtilities.logI("$tag showGuestUserPopup")
            showGuestUserPopup()
        }
        if (activeCase != null) {
            if (customer != null && !customer.areDobAndGenderFilled()) listener.onProfileCheckRequired(
                false, true
            ) else {
                AppLogUtilities.logI(tag + " move to ConnectPatchActivity screen")
                startActivity(
                    Intent(
                        requireContext(),
                        ConnectPatchActivity::class.java
                    )
                )
            }
        }
    }

    /**
     * Shows the apply-patch dialog with a listener that starts sampling. Adding the transaction to
     * the back stack lets the back button pop the dialog, and showing it under the shared "dialog"
     * tag means the next dialog using this pattern replaces it.
     */
    private fun onApplyPatchClicked(view: View) {
        AppLogUtilities.logI("$tag on click om apply_patch and navigate to EcgApplyPatchPopUpScreen")
        val dialog = ApplyPatchDialog()
        dialog.setApplyPatchListener(ApplyPatchActionListener())

        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()

        // Replace a dialog already shown under the same tag
        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }
        fragmentTransactionManager.addToBackStack(null)

        dialog.show(fragmentTransactionManager, "dialog")
    }

    /**
     * Disables the start button so it cannot be tapped twice; it is enabled again by
     * enableVitalsUi or by the error responses handled in onEcgResponse.
     */
    private fun stopSampling() {
        startSampling.isEnabled = false
        RxBus.publish(EcgEvents(EcgEvents.START_SAMPLING, LastUpdatedVitals.INSTANCE.ecgDevice))
        RxBus.publish(ScheduleBulkLeadEvent())
    }

    private fun onReplaceDeviceClicked(view: View) {
        showReplaceDeviceDialog()
    }

    /**
     * The replace-device icon is active only when the phone has network, the device is monitoring,
     * and the device reports CONNECTED; any other combination leaves it at 30 percent opacity and
     * not clickable. The parameter shadows the isConnected field and is not stored.
     */
    private fun updateHeartButtonState(isConnected: Boolean) {
        val ecgDevice = DeviceUtils.ecgDevice
        var deviceConn = false
        if (ecgDevice != null) {
            deviceConn = DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!) ==
                    DeviceConnectionStatus.CONNECTED
        }
        if (isConnected && DeviceUtils.isEcgDeviceInMonitoring && deviceConn) {
            ivReplaceDevice?.isClickable = true
            ivReplaceDevice?.alpha = 1.0f
        } else {
            ivReplaceDevice?.isClickable = false
            ivReplaceDevice?.alpha = 0.3f
        }
    }

    /**
     * Stores the network state, then updates the replace icon. Going offline during data sync
     * shows the no-internet message; coming back online re-runs the whole case-state refresh,
     * which in DATASYNC hides that message again.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        this.isConnected = isConnected
        updateHeartButtonState(isConnected)
        if (!isConnected) {
            val device = DeviceUtils.ecgDevice
            if (device != null && DeviceUtils.isDeviceInDataSyncStage(device)) {
                showNoInternetDuringDataSync()
            }
        } else {
            refreshActiveCaseState()
        }
    }

    /**
     * Brings the screen up to date on every resume: it observes the network, runs a one-off
     * connectivity check for the replace icon, rebuilds the layout from cached state, subscribes
     * to the bus, and finally shows the connecting loader or lead-off button from stored values.
     */
    override fun onResume() {
        super.onResume()
        AppLogUtilities.logI("EcgRenderingScreen lead status - " + DeviceUtils.patchLeadStatus)
        // Throws if NetworkConnectivity has no instance or no status LiveData.
        NetworkConnectivity.getInstance()?.networkConnectivityStatus!!.observe(this, connectionObserver)
        val mobileConnectivity = ConnectivityChecker()
        mobileConnectivity.checkConnection { connection: Boolean ->
            updateHeartButtonState(connection)
        }
        refreshDeviceControls()
        updateBluetoothIconTint()
        refreshActiveCaseState()
        // Bus subscriptions are created on every resume. Most are disposed in onPause, the
        // connect-event subscription in onStop and the Bluetooth-state subscription in
        // onDestroyView; those two are also disposed here before they are replaced.
        caseStageDataSyncSubscription =
            RxBus.listen(CaseStageDataSync::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onCaseStageDataSync(changes) }
        caseStageChangeSubscription =
            RxBus.listen(CaseStageChange::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onCaseStageChanged(changes) }
        noActiveCaseSubscription =
            RxBus.listen(NoActiveCase::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { no -> onNoActiveCase(no) }
        startDataSyncSubscription =
            RxBus.listen(StartDataSyncECG::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { startDataSyncECG -> onStartDataSync(startDataSyncECG) }
        refreshTriggerSubscription =
            RxBus.listen(RefreshTriggerServiceEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { not -> ignoreError(not) }
                .subscribe { event -> onRefreshTrigger(event) }
        leadStatusSubscription =
            RxBus.listen(EcgLeadStatus::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onLeadStatusChanged(changes) }
        batteryStatusSubscription =
            RxBus.listen(DeviceBatteryStatus::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onDeviceBatteryUpdated(changes) }
        ecgSampleSubscription =
            RxBus.listen(EcgSampleData::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onEcgSampleData(changes) }
        connectionStatusSubscription =
            RxBus.listen(DeviceConnectionStatusChanged::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { changes -> onDeviceConnectionStatusChanged(changes) }
        val activeCase: CaseInititaliseResponse? =
            SharedPrefs.get(AppKeys.ACTIVE_CASE)
        // For a monitoring case with a known device, a disconnected device shows the connecting
        // loader only while Bluetooth is on; a connected device shows the lead-off button if the
        // last recorded lead status is off.
        val ecgDevice = DeviceUtils.ecgDevice
        var connectionState: DeviceConnectionStatus?
        if (ecgDevice != null && ecgDevice.id != null) {
            connectionState = DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!)
            if (activeCase != null && DeviceUtils.isEcgDeviceInMonitoring && activeCase.isInMonitoringStage()) {
                if (connectionState != DeviceConnectionStatus.CONNECTED) {
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        showEcgConnectingLoader()
                    } else {
                        hideEcgConnectingLoader()
                    }
                } else {
                    // Reads the lead status kept in LastUpdatedVitals.INSTANCE rather than this
                    // fragment's leadStatus field, which a new fragment instance starts at null.
                    val lastLeadStatus = LastUpdatedVitals.INSTANCE.ecgLeadStatus
                    if (lastLeadStatus != null && !lastLeadStatus.isLeadOn) {
                        leadOffBtn.visibility = View.VISIBLE
                        llMonitoringView.visibility = View.GONE
                    }
                }
            }
        }
        // Disposing first keeps a single connect-event subscription, since it survives onPause and
        // would otherwise be duplicated by the next resume.
        connectEventSubscription?.dispose()
        connectEventSubscription = RxBus.listen(ConnectEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { connectEvent ->
                onConnectEvent(connectEvent)
            }
        startSyncSubscription = RxBus.listen(StartSyncEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { startSyncEvent -> onStartSyncEvent(startSyncEvent) }
        stopSyncSubscription = RxBus.listen(StopSyncEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { stopSyncEvent -> onStopSyncEvent(stopSyncEvent) }
        ecgResponseSubscription = RxBus.listen(EcgResponseEvents::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { events -> onEcgResponse(events) }
        // Same reason as the connect subscription: it is disposed only in onDestroyView, so a
        // resume without a new view would otherwise add a second one.
        bluetoothStateSubscription?.dispose()
        bluetoothStateSubscription = RxBus.listen(BluetoothState::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { state -> onBluetoothStateChanged(state) }
        // The device manager asks for the ingestion schedule on lead-on, device-ready and start-sampling.
        ingestionConfigSubscription = RxBus.listen(UpdateIngestionConfigScheduler::class.java)
            .filter { it.eventType == UpdateIngestionConfigScheduler.SCHEDULE }
            .observeOn(AndroidSchedulers.mainThread()).subscribe { triggerDataIngestionWorker() }
    }

    // Errors on the refresh trigger stream are ignored
    private fun ignoreError(not: Throwable?) {}

    /**
     * Wires the screen once per view: the connecting animation, the view models, a first attempt
     * at the renderer, the click handlers and the coloured disclaimer. When the device is still
     * marked as syncing but the case has left the data-sync stage, it opens the replace-device
     * dialog and asks EcgPatchDataMonitor to check the sync state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogUtilities.logI("$tag Open Ecg rendering screen ")
        Glide.with(this).load(R.drawable.device_connecting_color)
            .into(ivConnectingImage)
        // EcgViewModel belongs to this fragment, while the other three are shared through the
        // activity.
        ecgViewModel = ViewModelProvider(this)[EcgViewModel::class.java]
        homeScreenViewModel = ViewModelProvider(requireActivity())[HomeScreenViewModel::class.java]
        stopMonitoringViewModel =
            ViewModelProvider(requireActivity())[StopMonitoringViewModel::class.java]
        replaceDeviceViewModel = ViewModelProvider(requireActivity())[ReplaceDeviceViewModel::class.java]
        createEcgRenderer()
        initPatchSetup.setOnClickListener {
            onProceedClicked(it)
        }
        startSampling.setOnClickListener {
            onApplyPatchClicked(it)
        }
        ivReplaceDevice.setOnClickListener {
            onReplaceDeviceClicked(it)
        }
        btnLogSymptoms.setOnClickListener {
            onLogSymptomsClicked(it)
        }
        leadOffBtn.setOnClickListener {
            onLeadOffClicked(it)
        }
        tvDisclaimer.text = Html.fromHtml(getString(R.string.disclaimer_desc).colorize("#18234D"))
        tvDisclaimer.isSelected = true
        if (DeviceUtils.isEcgDeviceInDataSync && !CaseUtils.activeCaseIsInDataSyncStage()) {
            showReplaceDeviceDialog()
            EcgPatchDataMonitor.checkDataSyncState()
        }
    }

    /**
     * Wraps the text in a font tag for Html.fromHtml; for example "abc".colorize("#18234D")
     * returns <font color=#18234D>abc</font>.
     */
    private fun String.colorize(color: String): String {
        return "<font color=$color>$this</font>"
    }

    /**
     * Opens the lead-off help dialog using the same shared "dialog" tag and back-stack pattern as
     * the other dialogs.
     */
    private fun onLeadOffClicked(view: View?) {
        AppLogUtilities.logI("$tag on click om leadOFF_btn and navigate to EcgLeadOffPopScreen")
        val dialogFragment = LeadOffDialog()
        if (dialogFragment.isAdded) {
            return
        }

        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()
        // Replace a dialog already shown under the same tag
        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }
        fragmentTransactionManager.addToBackStack(null)

        dialogFragment.show(fragmentTransactionManager, "dialog")
    }

    /**
     * Opens the symptom log as a dialog under the shared "dialog" tag, replacing any dialog
     * already shown there.
     */
    private fun onLogSymptomsClicked(view: View) {
        EventsUtils.sendInsightEvent("TappedOnLogSymptoms")
        AppLogUtilities.logI("$tag on click om log_symptom and navigate to LogSymptomsFragment")
        val fragment = LogSymptomsDialog()

        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()

        // Replace a dialog already shown under the same tag
        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }
        fragmentTransactionManager.addToBackStack(null)

        fragment.show(fragmentTransactionManager, "dialog")
    }

    /**
     * Used both by the replace icon and by onViewCreated when a sync is still pending; its
     * listener refreshes the layout once the device disconnects.
     */
    private fun showReplaceDeviceDialog() {
        AppLogUtilities.logI("$tag on click om ecg_replace and navigate to ReplaceDeviceDialog")
        val dialog = ReplaceDeviceDialog()
        dialog.setDisconnectedListener(ReplaceDeviceListener())

        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()

        // Replace a dialog already shown under the same tag
        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }
        fragmentTransactionManager.addToBackStack(null)

        dialog.show(fragmentTransactionManager, "dialog")
    }

    /**
     * Applies one colour to the three vital labels; the enable and reset paths pass the active and
     * grey colours.
     */
    private fun setTextColors(color: Int) {
        txtEcg.setTextColor(color)
        txtDeviceBattery.setTextColor(color)
        txtHrLabel.setTextColor(color)
    }

    /**
     * Opposite of resetVitalsUi: it hides the connecting loader, activates the renderer if one
     * exists, and restores the active colours, the clickable symptom button and replace icon, and
     * a fully enabled start button. Called from refreshDeviceControls when the device is
     * connected.
     */
    private fun enableVitalsUi() {
        hideEcgConnectingLoader()
        if (ecgRenderer != null) {
            ecgRenderer!!.setActive(true)
        }
        btnLogSymptoms.isClickable = true
        ivBatteryImage.backgroundTintList = requireActivity().resources.getColorStateList(
            R.color.text_color_new, null
        )
        btnLogSymptoms.background.setTint(
            ContextCompat.getColor(
                requireActivity(),
                R.color.text_color_new
            )
        )
        ivReplaceDevice.isClickable = true
        ivReplaceDevice.alpha = 1.0f
        btnLogSymptoms.setTextColor(requireActivity().resources.getColorStateList(R.color.white, null))
        setTextColors(ColorUtils.getColor(R.color.text_color_new))
        heartImage.backgroundTintList =
            requireActivity().resources.getColorStateList(R.color.heart_selected, null)
        setTextColors(ColorUtils.getColor(R.color.text_color_new))
        ivBatteryImage.backgroundTintList = requireActivity().resources.getColorStateList(
            R.color.text_color_new,
            null
        )

        startSampling.isEnabled = true
        startSampling.alpha = 1.0f
    }

    /**
     * Puts the vitals area into its disconnected look: the renderer stops, the replace icon and
     * symptom button become inactive, heart rate shows the invalid-data text, battery shows only
     * "%", the start button is disabled at 30 percent opacity, and the lead-off button is hidden.
     */
    private fun resetVitalsUi() {
        if (ecgRenderer != null) {
            ecgRenderer!!.setActive(false)
        }
        ivReplaceDevice.isClickable = false
        ivReplaceDevice.alpha = 0.3f
        setTextColors(ColorUtils.getColor(R.color.text_color_grey))
        ivBatteryImage.setImageResource(R.drawable.ic_battery)
        btnLogSymptoms.isClickable = false
        btnLogSymptoms.backgroundTintList =
            requireActivity().resources.getColorStateList(R.color.heart_unselected_color, null)
        btnLogSymptoms.setTextColor(requireActivity().resources.getColorStateList(R.color.text_color_grey, null))
        heartImage.backgroundTintList =
            requireActivity().resources.getColorStateList(R.color.heart_unselected_color, null)
        txtHr.text = getString(R.string.invalid_data)
        txtHr.setTextColor(ColorUtils.getColor(R.color.text_color_grey))
        txtDeviceBattery.text = "%"

        startSampling.isEnabled = false
        startSampling.alpha = 0.3f
        leadOffBtn.visibility = View.GONE
    }

    /**
     * Disposes the thirteen subscriptions created on each resume; the connect-event and
     * Bluetooth-state ones stay active until onStop and onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        connectionStatusSubscription?.dispose()
        ecgSampleSubscription?.dispose()
        leadStatusSubscription?.dispose()
        caseStageChangeSubscription?.dispose()
        caseStageDataSyncSubscription?.dispose()
        batteryStatusSubscription?.dispose()
        startDataSyncSubscription?.dispose()
        noActiveCaseSubscription?.dispose()
        ecgResponseSubscription?.dispose()
        startSyncSubscription?.dispose()
        stopSyncSubscription?.dispose()
        refreshTriggerSubscription?.dispose()
        ingestionConfigSubscription?.dispose()
    }

    /**
     * Connect events are still handled while the fragment is paused but visible, and stop when it
     * leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        connectEventSubscription?.dispose()
    }

    /**
     * The renderer keeps a reference to the ecgView of this view, so it is released and nulled
     * here; the next view gets a new renderer through createEcgRenderer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bluetoothStateSubscription?.dispose()
        ecgRenderer?.release()
        ecgRenderer = null
    }

    /**
     * The renderer is released when its view is destroyed; this releases any renderer still
     * held.
     */
    override fun onDestroy() {
        super.onDestroy()
        ecgRenderer?.release()
    }

    /**
     * Chooses one of three tints: connected or disconnected when the device is monitoring,
     * livestreaming or syncing, and the no-device tint when no device is cached or it is in any
     * other stage.
     */
    private fun updateBluetoothIconTint() {
        val device = DeviceUtils.ecgDevice
        if (device != null && (DeviceUtils.isEcgDeviceInMonitoring || DeviceUtils.isDeviceInLiveStreamingOnGoingStage(
                device
            ) || DeviceUtils.isEcgDeviceInDataSync)
        ) {
            if (DeviceUtils.getSelectedDeviceStatus(device.id!!) == DeviceConnectionStatus.CONNECTED) {
                ivBluetoothImage.backgroundTintList = requireActivity().resources
                    .getColorStateList(R.color.device_connected_tint, null)
            } else {
                ivBluetoothImage.backgroundTintList = requireActivity().resources
                    .getColorStateList(R.color.device_disconnected_tint, null)
            }
        } else {
            ivBluetoothImage.backgroundTintList = requireActivity().resources
                .getColorStateList(R.color.no_device_tint, null)
        }
    }

    /**
     * The event's own percentage is only logged; the shown value comes from the stored status for
     * the cached device, converted through the DeviceModel matched by the device name. Example: a
     * converted 60 shows "60%" with the 65 icon, and 20 uses the below-20 icon. A value outside 0
     * to 100 updates the text but leaves the previous icon.
     */
    private fun onDeviceBatteryUpdated(deviceBatteryStatus: DeviceBatteryStatus) {
        Timber.d(
            "$tag ### Device battery status updated for device: %s = %s",
            deviceBatteryStatus.device.name,
            deviceBatteryStatus.deviceBatteryPercent
        )
        val ecgDevice = DeviceUtils.ecgDevice
        if (ecgDevice != null) {
            if (DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!) == DeviceConnectionStatus.CONNECTED &&
                (DeviceUtils.isEcgDeviceInMonitoring || DeviceUtils.isDeviceInLiveStreamingOnGoingStage(
                    ecgDevice
                ))
            ) {
                val deviceBatteryPercentage = DeviceUtils.getDeviceBatteryStatus(ecgDevice.id!!)
                if (null != deviceBatteryPercentage) {
                    // Requires a device name that DeviceModel recognises; a null name or an
                    // unknown model throws.
                    val deviceInstance =
                        DeviceModel.fromName(ecgDevice.name!!)!!
                    val batteryPercentage =
                        deviceInstance.getBatteryPercentage(deviceBatteryPercentage.deviceBatteryPercent)

                    txtDeviceBattery?.text = "$batteryPercentage%"
                    if (batteryPercentage in 75..100) {
                        ivBatteryImage.setImageResource(R.drawable.ic_battery_100)
                    } else if (batteryPercentage in 50..74) {
                        ivBatteryImage.setImageResource(R.drawable.ic_battery_65)
                    } else if (batteryPercentage in 21..49) {
                        ivBatteryImage.setImageResource(R.drawable.ic_battery_35)
                    } else if (batteryPercentage in 0..20) {
                        ivBatteryImage.setImageResource(R.drawable.ic_battery_below_20)
                    }
                }
            } else {
                ivBatteryImage.setImageResource(R.drawable.ic_battery)
                txtDeviceBattery.text = "%"
            }
        }

    }

    /**
     * Draws samples only while the device is monitoring and the lead is on or not yet reported.
     * The heart rate is shown in green only when it parses as a positive integer; zero or less
     * leaves the previous text. Example: extras {"HR": 72} selects the "HR" key and shows 72. A
     * value such as "72.0" makes toInt throw.
     */
    private fun onEcgSampleData(ecgSampleData: EcgSampleData) {
        if ((DeviceUtils.isEcgDeviceInMonitoring && (leadStatus == null || leadStatus!!.isLeadOn))) {
            if (leadOffBtn.visibility == View.VISIBLE) {
                leadOffBtn.visibility = View.GONE
            }
            ecgRenderer?.addSamples(ecgSampleData)
            // The heart rate may arrive as "hr" or "HR"
            val hrKey = if (!ecgSampleData.extras.containsKey("hr")) {
                if (ecgSampleData.extras.containsKey("HR")) "HR" else ""
            } else {
                "hr"
            }
            val hr: Any? = ecgSampleData.extras.get(hrKey)
            if (hr != null) {
                if (hr.toString().toInt() > 0) {
                    txtHr.text = hr.toString()
                    txtHr.setTextColor(ColorUtils.getColor(R.color.green))
                }
            }

        } else {
            if (leadStatus == null && DeviceUtils.isEcgDeviceInMonitoring) {
                leadOffBtn.visibility = View.VISIBLE
                llMonitoringView.visibility = View.GONE
            }
            // Outside monitoring, or with the lead off, the heart rate reverts to the grey
            // invalid-data text.
            txtHr.text = getString(R.string.invalid_data)
            txtHr.setTextColor(ColorUtils.getColor(R.color.text_color_grey))

        }
    }

    /**
     * Stores a copy of the status for onEcgSampleData. Lead off during monitoring shows the
     * lead-off button and hides the panel; any other case hides the button but keeps its space and
     * shows the panel. The renderer is told the lead state and its trace is cleared when the lead
     * goes off.
     */
    private fun onLeadStatusChanged(ecgLeadStatus: EcgLeadStatus) {
        leadStatus = EcgLeadStatus(ecgLeadStatus.isLeadOn)
        if (!ecgLeadStatus.isLeadOn && DeviceUtils.isEcgDeviceInMonitoring) {
            leadOffBtn.visibility = View.VISIBLE
            llMonitoringView.visibility = View.GONE
        } else {
            leadOffBtn.visibility = View.INVISIBLE
            llMonitoringView.visibility = View.VISIBLE
        }
        if (ecgRenderer != null) {
            ecgRenderer!!.setLeadOn(ecgLeadStatus.isLeadOn)
            if (!ecgLeadStatus.isLeadOn) {
                ecgRenderer?.clear()
            }
        }

    }

    /**
     * Turns the support line into a link that opens the contact dialog. Example: for a
     * 40-character string the span covers indices 30 to 40. LinkMovementMethod is needed for a
     * ClickableSpan to receive taps.
     */
    private fun applyContactUsLink(customInfoDetailView: View): View {
        val clickableText = SpannableStringBuilder(getString(R.string.for_return_pickup_call_support))
        // The last ten characters of the text open the contact dialog
        clickableText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showContactUsDialog()
            }
        }, clickableText.length - 10, clickableText.length, 0)

        customInfoDetailView.findViewById<TextView>(com.velvinex.life.R.id.point).movementMethod =
            LinkMovementMethod.getInstance()
        customInfoDetailView.findViewById<TextView>(com.velvinex.life.R.id.point).setText(
            clickableText,
            TextView.BufferType.SPANNABLE
        )
        // Remove default link highlight color
        customInfoDetailView.findViewById<TextView>(com.velvinex.life.R.id.point).highlightColor =
            resources.getColor(R.color.transparent, null)
        customInfoDetailView.findViewById<TextView>(com.velvinex.life.R.id.point).setLinkTextColor(
            resources.getColor(
                R.color.vigo_ascent_color,
                null
            )
        )
        return customInfoDetailView
    }

    /**
     * Replaces the ECG area with patch-removal steps: an image and four text rows, one per string
     * resource. Old rows are removed first, so repeated calls do not stack duplicates. The row
     * whose text equals the support string gets the contact link.
     */
    private fun showRemoveDeviceInstructions() {
        initPatchSetup.visibility = View.GONE
        ecgView.visibility = View.INVISIBLE
        llRemovingEcgPatch.visibility = View.VISIBLE
        ivVitalDeviceImage.visibility = View.GONE
        tvVitalMessage.visibility = View.GONE
        val removeAndStoring = Glide.with(this@EcgRenderingScreen)
            .load(R.drawable.removing_and_storing_the_ecg_patch).centerInside()
        removeAndStoring.into(removeAndStoringImage)
        removeAndStoringImage.visibility = View.VISIBLE
        val removeActions = ArrayList<String>()
        removeActions.add(resources.getString(R.string.remove_ecg_device))
        removeActions.add(resources.getString(R.string.carefully_secure_it_in_the_charging_case))
        removeActions.add(resources.getString(R.string.safely_hand_it_over_to_the_partner))
        removeActions.add(resources.getString(R.string.for_return_pickup_call_support))
        val inflater = layoutInflater
        llRemovePatchOption.removeAllViews()
        for (removeAction in removeActions) {
            var customInfoDetailView: View =
                inflater.inflate(R.layout.inflate_ecg_points, null)
            customInfoDetailView.findViewById<TextView>(com.velvinex.life.R.id.point).text = removeAction
            if (removeAction == resources.getString(R.string.for_return_pickup_call_support)) {
                customInfoDetailView = applyContactUsLink(customInfoDetailView)
            }
            llRemovePatchOption.addView(customInfoDetailView)
        }
    }

    /**
     * Records the livestream start only once per device: when the cached device already has a
     * start time, nothing is sent. Otherwise it captures the current time, keeps its UTC form for
     * onLivestreamUpdated, and sends the epoch milliseconds with the device, the last vitals
     * device data and the default time-zone id.
     */
    private fun updateLivestreamStartTime() {
        // Both the last vitals device and the cached ECG device must be present; either being null
        // throws.
        val user: EcgDevice = LastUpdatedVitals.INSTANCE.ecgDevice!!
        Timber.d("$tag ((((((((((((( update livestream time start")
        AppLogUtilities.logI("$tag update livestream time start")
        val device = DeviceUtils.ecgDevice!!
        if (TextUtils.isEmpty(device.liveStreamingStartTime)) {
            val date = Date()
            liveStreamingStartTime = TimeUtils.localToUTC(date)!!
            AppLogUtilities.logI("$tag Patch update live streaming time : " + date.time)
            Timber.w("$tag ((((((((( Patch update live streaming time : %s", date.time)
            EventsUtils.sendLivestreamingInfo(
                "VV330LivestreamStart",
                device.id,
                date.time.toString(), user.id, user.rssi, user.extras
            )
            val liveStreamingTime = LiveStreamingTime(
                device.id,
                java.lang.Long.valueOf(date.time).toString(),
                user.id, user.rssi, user.extras,
                TimeZone.getDefault().id
            )
            ecgViewModel.startLiveStreaming(liveStreamingTime)
            EventsUtils.sendInsightEvent("EcgLivestreamCall")
            ecgViewModel.updateStatusResult.removeObservers(this)
            ecgViewModel.updateStatusResult
                .observe(this) { livestream -> onLivestreamUpdated(livestream) }
            AppLogUtilities.logI("$tag Livestream time before update : " + user.id)
            Timber.d("$tag ++++++Livestream time before update : %s", user.id)
        }
    }

    /**
     * Retries only while the device is in the livestream-ongoing stage; the actual send is still
     * skipped when a start time is already stored.
     */
    private fun retryLivestreamTimeUpdate() {
        if (DeviceUtils.ecgDevice!!.isDeviceInLiveStreamingOnGoingStage()) {
            // The post-increment runs inside the first log, so the first call writes 0 to Timber
            // and 1 to the app log.
            Timber.d("$tag ((((((((((((( update time start" + updateTimeCount++)
            AppLogUtilities.logI("$tag update time start count $updateTimeCount")
            updateLivestreamStartTime()
        }
    }

    /**
     * Shown only when the cached device's stage is exactly the string "MONITORING"; it hides the
     * lead-off button and the panel while the loader is up.
     */
    private fun showEcgConnectingLoader() {
        val ecgDevice = DeviceUtils.ecgDevice
        if (ecgDevice != null && ecgDevice.stage == "MONITORING") {
            leadOffBtn.visibility = View.GONE
            rlConnectingLoader.visibility = View.VISIBLE
            llMonitoringView.visibility = View.GONE
            Timber.d("EcgRenderingScreen showEcgConnectingLoader " + rlConnectingLoader.visibility)
            AppLogUtilities.logI("$tag showEcgConnectingLoader " + rlConnectingLoader.visibility)
        }
    }

    /**
     * INVISIBLE keeps the loader's space, so the surrounding layout does not shift when it hides.
     */
    private fun hideEcgConnectingLoader() {
        rlConnectingLoader.visibility = View.INVISIBLE
        Timber.d("EcgRenderingScreen hideEcgConnectingLoader " + rlConnectingLoader.visibility)
        AppLogUtilities.logI("$tag hideEcgConnectingLoader " + rlConnectingLoader.visibility)
    }

    /**
     * Reacts to connection events by id, labelled in the logs as connecting (4), connected (5),
     * disconnected (12 to 14) and device ready (8); other ids only log. Connected makes the trace
     * visible and creates and activates the renderer if the device stage allows. In the data-sync
     * stage, connecting, connected and ready all grey the vitals again.
     */
    private fun onConnectEvent(connectEvent: ConnectEvent) {
        Timber.d("EcgRenderingScreen ConnectionState : %s", connectEvent.eventId)
        AppLogUtilities.logI("$tag ConnectionState event id is " + connectEvent.eventId + "  ")
        when (connectEvent.eventId) {
            4 -> {
                AppLogUtilities.logI("$tag ConnectionState ON_CONNECTING ")
                Timber.i("EcgRenderingScreen ConnectionState ON_CONNECTING ")
                if (CaseUtils.activeCaseIsInDataSyncStage()) {
                    resetVitalsUi()
                }
            }

            5 -> {
                ecgView.visibility = View.VISIBLE
                createEcgRenderer()
                ecgRenderer?.setActive(true)
                AppLogUtilities.logI("$tag ConnectionState ON_CONNECTED ")
                Timber.i("EcgRenderingScreen ConnectionState ON_CONNECTED ")
                if (CaseUtils.activeCaseIsInDataSyncStage()) {
                    resetVitalsUi()
                }
            }

            12, 13, 14 -> {
                AppLogUtilities.logI("$tag ConnectionState ON_DISCONNECTED ")
                Timber.i("EcgRenderingScreen ConnectionState ON_DISCONNECTED ")
                Timber.w("EcgRenderingScreen is added")
                updateBluetoothIconTint()
                // After a disconnect with Bluetooth on, the loader shows reconnection; with
                // Bluetooth off, the loader and the panel are hidden.
                if (BluetoothUtils.isBluetoothEnabled()) {
                    showEcgConnectingLoader()
                } else {
                    hideEcgConnectingLoader()
                    llMonitoringView.visibility = View.GONE
                }
            }

            8 -> {
                AppLogUtilities.logI("$tag ConnectionState ON_DEVICE_READY ")
                Timber.i("EcgRenderingScreen ConnectionState ON_DEVICE_READY")
                hideEcgConnectingLoader()
                // Passing true hides the Bluetooth-off layout once the device is ready.
                setLoaderVisibility(true)
                if (CaseUtils.activeCaseIsInDataSyncStage()) {
                    resetVitalsUi()
                }
            }
        }
    }

    // Shows the bluetooth-off layout when visibility is false
    private fun setLoaderVisibility(visibility: Boolean) {
        // Passing true hides the layout; the call does nothing while the fragment is detached or
        // no ECG device is cached.
        if (isAdded && DeviceUtils.ecgDevice != null) {
            if (!visibility) {
                rlBluetoothOff.visibility = View.VISIBLE
            } else {
                rlBluetoothOff.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the renderer at most once per fragment view, and only when an ECG device exists
     * and has started monitoring or data sync. In every other case it returns and leaves
     * ecgRenderer null, so callers that go through the null-safe path draw nothing.
     */
    private fun createEcgRenderer() {
        if (ecgRenderer != null) return
        if (DeviceUtils.ecgDevice == null || !(DeviceUtils.ecgDevice!!.isDeviceInMonitoringStartedStage()
                    || DeviceUtils.ecgDevice!!.isDeviceInDataSyncStartedStage())
        ) return
        // The renderer keeps the device and the ecgView passed in here. onDestroyView releases it,
        // and it is never rebuilt while that view lives.
        ecgRenderer = EcgRenderer(
            requireContext(),
            DeviceUtils.ecgDevice!!,
            ecgView
        )
        ecgRenderer!!.setSpeed(1)
        ecgRenderer!!.setAutoScale(true)
    }

    /**
     * Handles responses from the patch, labelled in the logs as patch-status complete (3),
     * patch-status error (4), sampling complete (7) and sampling error (8). Both error ids
     * re-enable the start button disabled by stopSampling. Sampling complete hides the button and
     * begins the livestream start-time update. A null event throws at the !!.
     */
    private fun onEcgResponse(ecgResponse: EcgResponseEvents?) {
        AppLogUtilities.logI(tag + " checkPatchStatusResponse event id is " + ecgResponse?.eventId + " ")
        Timber.d("$tag checkPatchStatusResponse : %s", ecgResponse)
        when (ecgResponse!!.eventId) {
            3 -> {
                AppLogUtilities.logI(tag + " checkPatchStatusResponse CHECK_PATCH_STATUS_COMPLETE")
                val device = ecgResponse.data as EcgDevice
                EventsUtils.sendEventWithData(
                    "VV330CheckPatchStatusComplete",
                    Json.gson().toJson(device)
                )
            }

            4 -> {
                startSampling.isEnabled = true

                val error = ecgResponse.data as EcgErrorResponse
                EventsUtils.sendEventWithData(
                    "VV330CheckPatchStatusError",
                    Json.gson().toJson(error)
                )
                // Only error code 3200 shows the "Device not connected" toast; every other code is
                // just reported and logged.
                if (error.code == 3200) {
                    Toast.makeText(requireContext(), "Device not connected", Toast.LENGTH_SHORT)
                        .show()
                }
                AppLogUtilities.logI(tag + " checkPatchStatusResponse CHECK_PATCH_STATUS_ERROR code " + error.toString() + ".code and " + error.string)
            }

            7 -> {
                AppLogUtilities.logI(tag + " START_SAMPLING_COMPLETE")
                startSampling.visibility = View.GONE
                EventsUtils.sendInsightEvent("VV330StartSamplingComplete")
                retryLivestreamTimeUpdate()

            }

            8 -> {
                startSampling.isEnabled = true

                val error = ecgResponse.data as EcgErrorResponse
                EventsUtils.sendEventWithData(
                    "VV330StartSamplingError",
                    Json.gson().toJson(error)
                )
                Timber.d(tag + " Start sampling error %s", error.code)
                AppLogUtilities.logI(tag + " Start sampling error code " + error.code)
                // Codes 4017 and 4103 still continue to the start-time update as a success would;
                // 4103 also shows the lead-off button and hides the panel.
                if (error.code == 4017) {
                    retryLivestreamTimeUpdate()
                } else if (error.code == 4103) {
                    leadOffBtn.visibility = View.VISIBLE
                    llMonitoringView.visibility = View.GONE
                    retryLivestreamTimeUpdate()
                } else if (error.code == 4104) {
                    Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Clears only the heart-rate and battery text; colours and buttons are left as they were.
     */
    private fun onCaseStageDataSync(changes: CaseStageDataSync) {
        txtHr.text = getString(R.string.invalid_data)
        txtHr.setTextColor(ColorUtils.getColor(R.color.text_color_grey))
        txtDeviceBattery.text = "%"
    }

    private fun onCaseStageChanged(changes: CaseStageChange) {
        refreshActiveCaseState()
    }

    /**
     * Reports the popup to analytics, then shows it under the shared "dialog" tag, replacing any
     * dialog already there.
     */
    private fun showGuestUserPopup() {
        EventsUtils.sendInsightEvent("GuestUserPopupEnabled")
        val dialog = GuestUserPopupDialog()

        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()

        // Replace a dialog already shown under the same tag
        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }
        fragmentTransactionManager.addToBackStack(null)

        dialog.show(fragmentTransactionManager, "dialog")
    }


    /**
     * Uses its own "contactUsDialog" tag, so it replaces only an earlier contact dialog and leaves
     * any dialog under the shared tag in place.
     */
    private fun showContactUsDialog() {
        val contactUsDialog = ContactUsDialogFragment()
        val fragmentTransactionManager = requireActivity().supportFragmentManager.beginTransaction()

        val previousDialogFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("contactUsDialog")

        if (previousDialogFragment != null) {
            fragmentTransactionManager.remove(previousDialogFragment)
        }

        fragmentTransactionManager.addToBackStack(null)
        contactUsDialog.show(fragmentTransactionManager, "contactUsDialog")
    }

    /**
     * During monitoring or an ongoing livestream, the Bluetooth-off layout follows the reported
     * state directly. In the data-sync stage it is hidden while offline, and with network it
     * follows the reported state only when Bluetooth is off. Devices in other stages, or no
     * device, leave the layout unchanged.
     */
    private fun onBluetoothStateChanged(bluetoothState: BluetoothState) {
        val device = DeviceUtils.ecgDevice
        if (device != null && (DeviceUtils.isEcgDeviceInMonitoring || DeviceUtils.isDeviceInLiveStreamingOnGoingStage(
                device
            ))
        ) {
            setLoaderVisibility(bluetoothState.enabled)
        } else if (device != null && DeviceUtils.isDeviceInDataSyncStage(device)) {
            if (!isConnected && (BluetoothUtils.isBluetoothEnabled() || !BluetoothUtils.isBluetoothEnabled())) {
                setLoaderVisibility(true)
            }
            if (isConnected) {
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    setLoaderVisibility(bluetoothState.enabled)
                }
            }
        }
    }
}
