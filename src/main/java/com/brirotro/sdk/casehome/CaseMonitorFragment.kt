/*
 * Shows the active case's monitoring window as start and end dates and times, a progress view
 * refreshed on a timer, and one shared status banner. refreshCaseDates loads the start time and
 * duration from CaseUtils into fields, fills the date texts and starts updateProgress.
 * updateProgress reposts itself through the handler while the elapsed share stays within 0 to 100.
 * Connectivity, device, report and case-stage handlers all rewrite the banner, so whichever runs
 * last decides what it shows. Event bus subscriptions live from onResume to onPause, and
 * view-model LiveData carries the case and report fetches started in onCreateView.
 */
package com.brirotro.sdk.casehome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.peel.prefs.SharedPrefs
import com.velvinex.life.ViewIds
import com.velvinex.life.viewmodel.HomeScreenViewModel
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.events.DbCountEvent
import com.brinerio.events.ReplaceDeviceEvent
import com.brinerio.events.ShowCaseEvent
import com.brinerio.models.ActiveCaseNotFound
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.CaseStageChange
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceConnectionStatusChanged
import com.brinerio.models.NoActiveCase
import com.brinerio.models.ReportsDetails
import com.brinerio.models.ShowCaseModel
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.HandlerWithID
import com.brinerio.utils.TimeUtils
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.NetworkConnectivity
import com.brirotro.sdk.databinding.CaseMonitorBinding
import com.brirotro.sdk.listener.PermissionFragment
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import vigo.life.android.R

/**
 * Most paths use requireView or force-unwrap the binding, so view work here needs the fragment to
 * have a live view.
 */
class CaseMonitorFragment : PermissionFragment() {

    private val logTag = CaseMonitorFragment::class.java.simpleName
    private lateinit var binding: CaseMonitorBinding
    private lateinit var homeScreenViewModel: HomeScreenViewModel

    /**
     * Case length in milliseconds, set by refreshCaseDates. Zero means there is no usable window,
     * and that method then leaves progress stopped.
     */
    private var caseDurationMillis = 0L
    /**
     * Half of caseDurationMillis, for example 43,200,000 for a 24-hour case. updateProgress
     * compares it in minutes with the remaining time to decide the half-time prompt.
     */
    private var halfDurationMillis = 0L
    /**
     * Epoch millis when monitoring began, taken from CaseUtils. updateProgress measures elapsed
     * time from this value.
     */
    private var monitoringStartTime = 0L

    /**
     * Runs progressUpdater. Posts carry an ID so that stopProgressUpdates can ask whether one is
     * pending.
     */
    private val handler = HandlerWithID()

    /**
     * Last value received from the connectivity LiveData, starting as true. onDbCountEvent reuses
     * it because a DbCountEvent carries no connection state.
     */
    private var connected: Boolean = true
    /**
     * Each subscription below is assigned in onResume and disposed in onPause, so bus events are
     * handled only while the fragment is resumed.
     */
    private var stageChangeSubscription: Disposable? = null
    private var noActiveCaseSubscription: Disposable? = null
    private var deviceStatusSubscription: Disposable? = null
    private var replaceDeviceSubscription: Disposable? = null
    private var reportSubscription: Disposable? = null
    private var dbCountSubscription: Disposable? = null
    private var activeCaseNotFoundSubscription: Disposable? = null


    /**
     * Inflates the binding first because refreshCaseDates writes to it, then wires the
     * activity-scoped view model and chooses which fetch starts the data flow.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding =
            CaseMonitorBinding.inflate(inflater, container, false)

        val view =
            binding.root.findViewById<TextView>(ViewIds.Ids.headerText)
        // Fills the dates and may start the progress loop before the view model exists;
        // refreshCaseDates does not use the view model.
        refreshCaseDates()

        val activity = requireActivity()
        // Scoped to the activity, so other fragments of the same activity share this
        // HomeScreenViewModel instance.
        homeScreenViewModel = ViewModelProvider(activity).get(HomeScreenViewModel::class.java)

        // A successful case list leads to fetchPastMonitorData for its first case; see
        // handlePatientCases.
        homeScreenViewModel.patientCases.observe(viewLifecycleOwner, {

            handlePatientCases(it)
        })

        val reports = homeScreenViewModel.reportsEvents
        // Report results only affect the banner, through showReportStatus.
        reports.observe(viewLifecycleOwner, {

            handleReportsResult(it)
        })

        val activeCase = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
        val patientCaseId = activeCase?.id
        val recentCase = SharedPrefs.get<CaseDetails>(AppKeys.RECENT_PAST_CASE)
        // When both an active case id and a recent past case are stored, monitor data is fetched
        // directly. Otherwise the case list is fetched first, and handlePatientCases continues
        // from its result.
        if (patientCaseId != null && recentCase != null) {
            Timber.i(logTag + " patientCaseID " + patientCaseId)
            homeScreenViewModel.fetchPastMonitorData(patientCaseId)
            AppLogUtilities.logI("$logTag patientCaseID $patientCaseId")

        } else {
            AppLogUtilities.logI("$logTag patientCaseID is null")
            Timber.i("$logTag patientCaseID is null")
            homeScreenViewModel.fetchPatientCases()
        }

        return binding.root
    }

    /**
     * Loading, Failure and a null value leave the screen unchanged; only Success reaches the
     * banner.
     */
    private fun handleReportsResult(it: ApiResult<ReportsDetails>?) {
        when (it) {
            is ApiResult.Loading -> {
             }
            is ApiResult.Failure -> {
            }
            is ApiResult.Success -> {
                showReportStatus(it.data)
            }

            null -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending progress runnable once the view is gone, since updateProgress writes
        // to the binding.
        stopProgressUpdates()
    }

    /**
     * Registered in onResume against the fragment's own lifecycle. Each connectivity value updates
     * connected and then redraws the banner.
     */
    private val connectionObserver = Observer<Boolean> { isConnected ->
        handleConnectionChanged(isConnected)
    }

    /**
     * Kept as one field so that the same instance is posted and later removed by
     * stopProgressUpdates.
     */
    private val progressUpdater = Runnable { invokeProgressUpdate() }

    private fun invokeProgressUpdate() {
        updateProgress()
    }

    /**
     * Computes the elapsed share of the case, may publish ShowCaseEvent at half time and near the
     * end, then reposts itself. Example: a 7,200,000 ms case started 1,800,000 ms ago gives
     * 1,800,000 × 100 / 7,200,000 = 25. The view then shows 25, and the next tick comes 300,000 ms
     * later.
     */
    private fun updateProgress() {
        val now = System.currentTimeMillis()
        val elapsed = now - monitoringStartTime


        // The SHOW_VIEW model records which of the two prompts has already fired, and writing it
        // back persists that flag before the next tick. Both flags are force-unwrapped, so a
        // stored model must have them set.
        val showTimeObj = SharedPrefs.get<ShowCaseModel>(AppKeys.SHOW_VIEW);
        if (showTimeObj != null) {
            if (caseDurationMillis != 0L && !showTimeObj.triggerAtHalfTime!!) {
                // Fires when the remaining time and half the duration convert to the same minute
                // value. For example, with a 120-minute case half is 60, and the tick where 60
                // minutes remain matches.
                if (TimeUtils.convertMillisToMinutes(halfDurationMillis) == TimeUtils.convertMillisToMinutes(
                        (caseDurationMillis - elapsed).toLong()
                    )
                ) {
                    RxBus.publish(ShowCaseEvent())
                    showTimeObj.triggerAtHalfTime = true
                    SharedPrefs.put(AppKeys.SHOW_VIEW, showTimeObj)
                }
            }

            if (caseDurationMillis != 0L && !showTimeObj.triggerBeforeComplete!!) {
                // Fires once the remaining time converts to 5 or fewer minutes, provided this
                // prompt has not fired yet for the stored model.
                if (TimeUtils.convertMillisToMinutes((caseDurationMillis - elapsed).toLong()) <= 5L) {
                    RxBus.publish(ShowCaseEvent())
                    showTimeObj.triggerBeforeComplete = true
                    SharedPrefs.put(AppKeys.SHOW_VIEW, showTimeObj)
                }
            }
        }

        DeviceUtils.remainingTime = caseDurationMillis


        // The division is done on Long before conversion, so the share is truncated to a whole
        // percent: 1,000 of 3,000 ms gives 33, not 33.3. A start time in the future makes it
        // negative.
        val fraction = (elapsed * 100 / caseDurationMillis).toInt().toFloat()

        // A value outside 0 to 100 means before the start or past the end. The loop then ends with
        // an empty bar instead of reposting.
        if (fraction in 0.0..100.0) {
            binding?.progressView!!.setPercentage(fraction)
            // 111117 identifies the progress runnable in the handler
            handler.postDelayed(
                111117,
                getProgressIntervalMs(),
                progressUpdater
            )
        } else {
            binding?.progressView!!.setPercentage(0f)
            stopProgressUpdates()
        }
    }

    // cases shorter than ten minutes refresh every minute, longer ones every five minutes
    private fun getProgressIntervalMs() = when {
        caseDurationMillis < 600000L -> 60000L
        else -> 300000L
    }

    /**
     * Used for cases still being set up: hides the banner and its message, writes placeholder
     * texts and halts the progress loop.
     */
    private fun showEmptyState() {
        requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility = View.GONE

        requireView().findViewById<TextView>(ViewIds.Ids.validationMessage).visibility = View.GONE

        binding?.valueStartDate?.text = getString(R.string.empty_date_format)
        binding?.valueEndDate?.text = getString(R.string.empty_date_format)
        binding?.valueStartTime?.text = getString(R.string.empty_time_format)
        binding?.valueEndTime?.text = getString(R.string.empty_time_format)
        binding?.progressView!!.setPercentage(0f)
        stopProgressUpdates()
    }

    /**
     * Checks the handler for the tagged ID before removing, so calling this with no loop running
     * does nothing.
     */
    private fun stopProgressUpdates() {
        if (handler.hasActiveRunnable(111117))
            handler.removeCallbacks(progressUpdater)
    }

    /**
     * Reloads the case window from CaseUtils into the fields. If any value is zero, it shows
     * stored or placeholder texts with an empty bar. Otherwise it formats the live window and
     * starts updateProgress.
     */
    private fun refreshCaseDates() {
        monitoringStartTime = CaseUtils.getMonitoringStartTime()
        val caseDurationInMillis = CaseUtils.getCaseDurationInMillis()
        // End time is start plus duration, and caseDurationMillis is derived back from it. For
        // example, start 1,000,000 and duration 86,400,000 give end 87,400,000, duration
        // 86,400,000 and half 43,200,000.
        val endTime = CaseUtils.getMonitoringStartTime() + caseDurationInMillis
        caseDurationMillis = endTime - monitoringStartTime
        halfDurationMillis = (endTime - monitoringStartTime) / 2

        // Resource lookups throw when the fragment is not attached to a context. Any exception is
        // dropped, and the labels keep their previous text.
        try {
            binding?.labelStartDate?.text = getResources().getString(R.string.lbl_start_date) + ":";
            binding?.labelEndDate?.text = getResources().getString(R.string.lbl_end_date) + ":";
            binding?.labelStartTime?.text = getResources().getString(R.string.time) + ":";
            binding?.labelEndTime?.text = getResources().getString(R.string.time) + ":";

        } catch (e: Exception) {

        }

        // Any zero value means there is no live window to count from, so progress is not started.
        if (endTime == 0L || monitoringStartTime == 0L || caseDurationMillis == 0L) {
            val isCaseInDataSync =
                CaseUtils.activeCaseIsInDataSyncStage()
            val isCaseInLiveStreaming = CaseUtils.activeCaseIsInLiveStreamingStage()
            val isCaseInCompleted =
                CaseUtils.activeCaseIsInCompletedStage()
            // In the data sync, live streaming or completed stage, CaseUtils supplies ready-made
            // display strings.
            if (isCaseInDataSync || isCaseInLiveStreaming || isCaseInCompleted) {
                binding?.valueStartDate?.text = CaseUtils.getMonitoringStartTimeForDisplay()
                binding?.valueEndDate?.text = CaseUtils.getMonitoringEndTimeForDisplay()
                binding?.valueStartTime?.text = CaseUtils.getMonitoringStartTimeIn12hrForDisplay()
                binding?.valueEndTime?.text = CaseUtils.getMonitoringEndTimeIn12hrForDisplay()

            } else {
                binding?.valueStartDate?.text = getString(R.string.empty_date_format)
                binding?.valueEndDate?.text = getString(R.string.empty_date_format)
                binding?.valueStartTime?.text = getString(R.string.empty_time_format)
                binding?.valueEndTime?.text = getString(R.string.empty_time_format)

                // The placeholders written above stay unless the recent past case is completed and
                // passes validateRecentPastCase; then its stored strings replace them.
                val caseDetails = SharedPrefs.get<CaseDetails>(AppKeys.RECENT_PAST_CASE);
                if (caseDetails != null && caseDetails.isInCompletedStage() && CaseUtils.validateRecentPastCase()) {
                    binding?.valueStartDate?.text = caseDetails.monitoringStartTime
                    binding?.valueEndDate?.text = caseDetails.monitoringEndTime
                    binding?.valueStartTime?.text = caseDetails.monitoringStartTimeIn12hr
                    binding?.valueEndTime?.text = caseDetails.monitoringEndTime12hFormat
                }

            }
            binding?.progressView!!.setPercentage(0f)
            stopProgressUpdates()
        } else {
            // Formats the live window with the patterns passed to TimeUtils, then starts the
            // progress loop, which reposts itself while the share stays within 0 to 100.
            binding?.valueStartDate?.text =
                TimeUtils.convertMillisToStringDate(
                    monitoringStartTime,
                    "dd/MMM/yyyy"
                )
            binding?.valueEndDate?.text = TimeUtils.convertMillisToStringDate(endTime, "dd/MMM/yyyy")
            binding?.valueStartTime?.text =
                TimeUtils.convertMillisToStringDate(
                    monitoringStartTime,
                    "h:mm a"
                )
            binding?.valueEndTime?.text = TimeUtils.convertMillisToStringDate(endTime, "h:mm a")
            updateProgress()
        }
    }

    /**
     * Each count event re-runs the banner logic with the last known connection state, so the
     * upload backlog threshold is checked again.
     */
    private fun onDbCountEvent(uploadProgressEvent: DbCountEvent) {
        refreshConnectionBanner(connected = connected)
    }

    /**
     * A device status change can alter both the case window and whether the apply-patch banner
     * applies, so both are refreshed.
     */
    private fun onDeviceStatusChanged(deviceConnectionStatusChanged: DeviceConnectionStatusChanged) {
        refreshCaseDates()
        refreshDeviceConnectionBanner()
    }

    private fun onReplaceDevice(replaceDeviceEvent: ReplaceDeviceEvent) {
        refreshCaseDates()
    }

    /**
     * Falls back to fetching the case list, whose result feeds handlePatientCases.
     */
    private fun onActiveCaseNotFound(activeCaseNotFound: ActiveCaseNotFound) {
        homeScreenViewModel.fetchPatientCases()
    }

    /**
     * Acts only while the ECG device is in the live-streaming stage. It hides the banner when the
     * selected device reports CONNECTED and otherwise shows the apply-patch message. In any other
     * stage the banner is left as it is.
     */
    private fun refreshDeviceConnectionBanner() {
        val device = DeviceUtils.ecgDevice
        if (device != null && ((DeviceUtils.ecgDevice?.isDeviceInLiveStreamingOnGoingStage() ?: false))
        ) {
            val currentSelectedDevice=DeviceUtils.ecgDevice
            val deviceId= currentSelectedDevice?.id
            // The device id is force-unwrapped, so a device without an id throws here.
            val isDeviceConnected= (DeviceUtils.getSelectedDeviceStatus(deviceId!!) ==DeviceConnectionStatus.CONNECTED)
            if (isDeviceConnected) {
                requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility =
                    View.GONE
            } else {
                AppLogUtilities.logI(logTag + " Ensure patch is near by.")

                val remaining =
                    resources.getString(R.string.device_connection_apply_patch)
                showBanner(
                    remaining,
                    R.drawable.ecg_data_sync_no_internet,
                    R.color.white,
                    R.drawable.info_icon_white_svg
                )
            }
        }
    }

    /**
     * When connected, a stored recent past case shows the completed message if it validates and
     * leaves the banner unchanged if it does not; no stored case hides the banner. When
     * disconnected, the device stage is checked in order: monitoring started, then data sync
     * started, then a valid recent case; otherwise the banner is hidden.
     */
    private fun refreshConnectionBanner(connected: Boolean) {
        if (connected) {
            val caseDetails = SharedPrefs.get<CaseDetails>(AppKeys.RECENT_PAST_CASE);
            if (caseDetails != null) {
                if (CaseUtils.validateRecentPastCase()) {

                    val remaining =
                        resources.getString(R.string.ecg_recording_completed)
                    showBanner(
                        remaining,
                        R.drawable.ecg_recording_bg,
                        R.color.bottom_bar_selection,
                        R.drawable.info_icon_select_patient
                    )

            }
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility =
                    View.GONE

            }

        } else {
            // Skipped when the fragment is not attached, because the branches below read resources
            // and the view.
            if (isAdded) {
                val caseDetails = SharedPrefs.get<CaseDetails>(AppKeys.RECENT_PAST_CASE)
                val dbCount = DeviceUtils.getDBCount()

                // In the monitoring-started stage with a pending count below the threshold, or an
                // unknown count, the banner is left untouched.
                if (((DeviceUtils.ecgDevice?.isDeviceInMonitoringStartedStage() ?: false))) {
                    Timber.d("Ecg data is not uploading, check your internet connection")
                    AppLogUtilities.logI("$logTag Ecg data is not uploading, check your internet connection")
                         // the warning is shown only once enough readings are waiting for upload
                         if (dbCount != null && dbCount.toLong() >= 10000L) {
                             val remaining =
                                 resources.getString(R.string.network_unavailable_please_check)
                            showBanner(
                                remaining,
                                R.drawable.ecg_data_sync_no_internet,
                                R.color.white,
                                R.drawable.info_icon_white_svg
                            )
                        }
                } else if (((DeviceUtils.ecgDevice?.isDeviceInDataSyncStartedStage() ?: false))) {
                    // During data sync the network warning is shown whatever the pending count.
                    val remaining =
                        resources.getString(R.string.network_unavailable_please_check)
                    showBanner(
                        remaining,
                        R.drawable.ecg_data_sync_no_internet,
                        R.color.white,
                        R.drawable.info_icon_white_svg
                    )
                } else if (caseDetails != null && CaseUtils.validateRecentPastCase()) {
                    val remaining = resources.getString(R.string.ecg_recording_completed)

                    showBanner(
                        remaining,
                        R.drawable.ecg_recording_bg,
                        R.color.bottom_bar_selection,
                        R.drawable.info_icon_select_patient
                    )
                } else {
                    requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility =
                        View.GONE
                }

            }
        }
    }

    /**
     * Stores the value before refreshing, so later DbCountEvent handling sees the current state.
     */
    private fun handleConnectionChanged(isConnected: Boolean) {
        connected = isConnected
        refreshConnectionBanner(isConnected)
    }

    /**
     * Shared by every banner path. It makes the banner and message visible, then sets the
     * background, text, text color and icon from the given resource ids. isSelected is set on the
     * message because a TextView needs it for marquee scrolling when configured that way.
     */
    private fun showBanner(
        remaining: String,
        bgRes: Int,
        colorRes: Int,
        iconRes: Int
    ) {
        requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility =
            View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).setBackgroundDrawable(
            requireActivity().resources.getDrawable(
                bgRes, null
            )
        )
        requireView().findViewById<TextView>(ViewIds.Ids.validationMessage).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.Ids.validationMessage).text =
            remaining
        requireView().findViewById<TextView>(ViewIds.Ids.validationMessage).isSelected = true
        requireView().findViewById<TextView>(ViewIds.Ids.validationMessage).setTextColor(
            resources.getColor(
                colorRes,
                null
            )
        )
        requireView().findViewById<ImageView>(ViewIds.Ids.validationIcon).setImageDrawable(
            resources.getDrawable(
                iconRes,
                null
            )
        )
    }

    /**
     * Reads only the first report. An APPROVED status shows the report-ready message unless the
     * dismiss flag is stored as true, in which case the banner is hidden. Any other status shows
     * the completed message, and a null report list leaves the banner unchanged.
     */
    private fun showReportStatus(reportsData: ReportsDetails?) {
        try {

           val reports = reportsData?.data
            val reportsFetchedSuccessfully = reports != null
            if (reportsFetchedSuccessfully) {
                 // An empty list makes get(0) throw; the catch below logs it and leaves the banner
                 // as it was.
                 var ecgStatus = reports?.get(0)?.ecgStatus
                var reportId = reports?.get(0)?.id
                var reportReviewedStatus = SharedPrefs.get<Boolean>(AppKeys.AFTER_REPORT_REVIEW_PDF_DISMISS_MSG,null)
                 Timber.i(logTag + " reportsFetchedSuccessfully " + reportsData + " and id - " + reportId+ " ecgStatus - " + ecgStatus+" reportReviewedStatus - " + reportReviewedStatus)
                // Kotlin's equals on a null String? returns false, so a missing status takes the
                // completed branch.
                if (ecgStatus.equals("APPROVED")) {

                    // A flag that was never stored reads as null and is treated the same as false.
                    if(reportReviewedStatus != null){
                        if(!reportReviewedStatus) {
                            val reviewReport =
                                resources.getString(R.string.your_report_is_ready_contact_clinic)
                            showBanner(
                                reviewReport,
                                R.drawable.ecg_recording_bg,
                                R.color.bottom_bar_selection,
                                R.drawable.info_icon_select_patient
                            )
                        }else{
                            requireView().findViewById<RelativeLayout>(ViewIds.Ids.validationBanner).visibility =
                                View.GONE

                        }

                    }else {

                        val reviewReport =
                            resources.getString(R.string.your_report_is_ready_contact_clinic)
                        showBanner(
                            reviewReport,
                            R.drawable.ecg_recording_bg,
                            R.color.bottom_bar_selection,
                            R.drawable.info_icon_select_patient
                        )
                    }

                }else{
                    val reviewReport = resources.getString(R.string.ecg_recording_completed)
                    showBanner(
                        reviewReport,
                        R.drawable.ecg_recording_bg,
                        R.color.bottom_bar_selection,
                        R.drawable.info_icon_select_patient
                    )
                }
            }


        } catch (e: Exception) {
            // Failures are only logged; no banner change follows.
            var exception: String = AppLogUtilities.getStackTraceString(e);
            Timber.e(logTag + " reportsFetchedSuccessfully " + exception)

        }


    }

    /**
     * Loading does nothing, and Failure only logs.
     */
    private fun handlePatientCases(it: ApiResult<List<CaseDetails>>?) {
        when (it) {
            is ApiResult.Loading -> {

            }
            is ApiResult.Failure -> {
                Timber.i(logTag + "  patientCasesFetchFailed ")
            }
            is ApiResult.Success -> {
                // Only the first case in the list is used. An empty list fetches no monitor data.
                val patientCasesId = it.data.firstOrNull()?.id
                val casesRecord = it.data
                Timber.i(logTag + " patientCasesFetchedSuccessfully " + casesRecord.firstOrNull() + " and patientCasesId ")
                if (patientCasesId != null) {
                    homeScreenViewModel.fetchPastMonitorData(patientCasesId)
                }
            }

            null -> {}
        }
    }

    /**
     * Disposes the bus subscriptions so events stop reaching this fragment while it is paused. The
     * progress loop and the connectivity observer are not stopped here.
     */
    override fun onPause() {
        super.onPause()
        stageChangeSubscription?.dispose()
        noActiveCaseSubscription?.dispose()
        replaceDeviceSubscription?.dispose()
        deviceStatusSubscription?.dispose()
        reportSubscription?.dispose()
        dbCountSubscription?.dispose()
        reportSubscription?.dispose()
        activeCaseNotFoundSubscription?.dispose()
    }

    /**
     * Subscriptions are recreated on every resume because onPause disposes them. Events are
     * observed on the main thread because every handler touches views.
     */
    override fun onResume() {
        super.onResume()
          dbCountSubscription = RxBus.listen(DbCountEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onDbCountEvent(it)
            }

        // Sets the device banner now rather than waiting for the first status event.
        refreshDeviceConnectionBanner()

        NetworkConnectivity.getInstance()!!.networkConnectivityStatus.observe(this, connectionObserver)

        deviceStatusSubscription = RxBus.listen(DeviceConnectionStatusChanged::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onDeviceStatusChanged(it)
            }

        replaceDeviceSubscription = RxBus.listen(ReplaceDeviceEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onReplaceDevice(it)
            }

        activeCaseNotFoundSubscription = RxBus.listen(ActiveCaseNotFound::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onActiveCaseNotFound(it)
            }

        // refreshCaseState runs before refreshCaseDates, so the final date texts and progress come
        // from the later call.
        refreshCaseState()

        refreshCaseDates()

        val caseModel = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
        // Only logs the start time and the device monitoring period; nothing here changes the
        // screen.
        if (caseModel != null) {
            var monitoringStartTime: Long = CaseUtils.getMonitoringStartTime()
            Timber.i(logTag + " monitoringStartTime " + monitoringStartTime)
            AppLogUtilities.logI(logTag + " monitoringStartTime " + monitoringStartTime)
            var patchMonitoringPeriodInMin: Int =DeviceUtils.vV330MonitoringPeriodInMin
            Timber.i(logTag + " patchMonitoringPeriodInMin " + patchMonitoringPeriodInMin)
            AppLogUtilities.logI(logTag + " patchMonitoringPeriodInMin " + patchMonitoringPeriodInMin)

        }

        stageChangeSubscription = RxBus.listen(CaseStageChange::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onCaseStageChanged(it)
            }

        noActiveCaseSubscription = RxBus.listen(NoActiveCase::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onNoActiveCase(it)
            }
    }

    /**
     * A stage change or a no-active-case event both re-derive the whole screen state through
     * refreshCaseState.
     */
    private fun onCaseStageChanged(change: CaseStageChange) {
        refreshCaseState()

    }

    private fun onNoActiveCase(change: NoActiveCase) {
        refreshCaseState()

    }

    /**
     * Applies the stored case state in three steps. First, a valid recent past case shows the
     * completed banner and stops progress. Next, the active case stage chooses empty state, a date
     * refresh or an empty bar. Finally, a case in the monitoring stage refreshes the dates, which
     * can restart the loop stopped in the first step.
     */
    private fun refreshCaseState() {
        val recentPastCase = SharedPrefs.get<CaseDetails>(AppKeys.RECENT_PAST_CASE)
        if (recentPastCase != null && CaseUtils.validateRecentPastCase()) {
            AppLogUtilities.logI("$logTag Ecg recording completed. Your report is being processed.");
            val remaining = resources.getString(R.string.ecg_recording_completed)
            showBanner(
                remaining,
                R.drawable.ecg_recording_bg,
                R.color.bottom_bar_selection,
                R.drawable.info_icon_select_patient
            )
            binding?.progressView!!.setPercentage(0f)
            stopProgressUpdates()

        }
        var activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE);
        val s = activeCase?.stage
        // INITIALIZED and ADDDEVICE go through showEmptyState, which also hides a completed banner
        // shown just above.
        if (s == ActiveCaseStage.INITIALIZED.getValue() || s == ActiveCaseStage.ADDDEVICE.getValue()
        ) {
            showEmptyState()
        } else if (s == ActiveCaseStage.DATASYNC.getValue()) {
            refreshCaseDates()
        } else if (s == ActiveCaseStage.COMPLETED.getValue()) {
            binding?.progressView!!.setPercentage(0f)
            stopProgressUpdates()
        }

        if (CaseUtils.activeCaseIsInMonitoringStage()) {
            Timber.i(logTag + " show time and case in monitoring ")
            AppLogUtilities.logI("$logTag show time and case in monitoring.");
            if (activeCase != null) {
                Timber.i(logTag + "  show time in active case null ")
                AppLogUtilities.logI("$logTag show time in active case null");
                refreshCaseDates()

            }

        }

    }
}
