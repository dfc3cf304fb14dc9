/*
 * Shows a non-cancelable popup that offers to replace or disconnect the current ECG device, which
 * is read from DeviceUtils when the view is created. Replacing turns on replace mode in
 * DeviceUtils and SharedPrefs, switches the layout to its uploading group and publishes an
 * EcgEvents on RxBus. While the dialog is resumed it listens on RxBus for StartDataSync and
 * StartDataSyncECG, and these events drive ReplaceDeviceViewModel calls and the switch to the
 * upload-done group. View-model results come back as Result values through LiveData observers tied
 * to this fragment's lifecycle. Disconnecting notifies the listener if one is set, publishes
 * ReplaceDeviceEvent and closes the dialog.
 */
package com.brirotro.sdk.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.peel.prefs.SharedPrefs
import com.velvinex.life.R.id as ViewIds
import com.velvinex.life.viewmodel.ReplaceDeviceViewModel
import com.brirotro.sdk.result.Result
import io.reactivex.disposables.Disposable
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.events.EcgEvents
import com.brinerio.events.ReplaceDeviceEvent
import com.brinerio.events.StopBulkLeadEvent
import com.brinerio.models.Device
import com.brinerio.models.EcgDevice
import com.brinerio.models.StartDataSync
import com.brinerio.models.StartDataSyncECG
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class ReplaceDeviceDialog : DialogFragment() {
    /**
     * Callback the host can register through setDisconnectedListener. It runs only when the
     * disconnect button is tapped.
     */
    interface DeviceDisconnectedListener {
        fun onDeviceDisconnected()
    }

    private val TAG = ReplaceDeviceDialog::class.java.simpleName

    /**
     * Snapshots of DeviceUtils.ecgDevice and its id, taken in onViewCreated.
     */
    private var deviceId: String? = null
    private lateinit var replaceDeviceViewModel: ReplaceDeviceViewModel
    private var ecgDevice: Device? = null

    /**
     * Lateinit and may stay unset, so the disconnect handler checks isInitialized before calling
     * it.
     */
    private lateinit var deviceDisconnectedListener: DeviceDisconnectedListener
    fun setDisconnectedListener(deviceDisconnectedListener: DeviceDisconnectedListener) {
        this.deviceDisconnectedListener = deviceDisconnectedListener
    }

    /**
     * RxBus subscriptions are created in onResume and disposed in onPause, so bus events are
     * handled only while the dialog is resumed.
     */
    private var replaceSubscription: Disposable? = null
    private var ecgSyncSubscription: Disposable? = null
    private var dataSyncSubscription: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.disconnect_popup, container, false)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        dataSyncSubscription?.dispose()
        ecgSyncSubscription?.dispose()
        replaceSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()

        // When the case already has devices but no ECG device is set, the dialog shows the
        // upload-done state straight away.
        if (DeviceUtils.numberOfDevicesForCase > 0 && DeviceUtils.ecgDevice == null) {
            showDefaultState()
        }
        // observeOn moves handling to the main thread, where the view groups can be changed. Two
        // subscriptions listen for StartDataSyncECG, so each such event runs both onEcgSyncStart
        // and onReplaceEcgSync.
        replaceSubscription = RxBus.listen(StartDataSyncECG::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onEcgSyncStart(it)
        }
        dataSyncSubscription =
            RxBus.listen(StartDataSync::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                onDataSyncStart(it)
            }
        ecgSyncSubscription =
            RxBus.listen(StartDataSyncECG::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                onReplaceEcgSync(it)
            }

    }

    override fun onStart() {
        super.onStart()

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // transparent background!
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Unlike the contact dialog, back and outside touches do not close this one, so the user
        // closes it with its cancel or disconnect button.
        dialog?.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so other fragments of that activity that
        // request it the same way get the same instance.
        replaceDeviceViewModel = ViewModelProvider(requireActivity()).get(ReplaceDeviceViewModel::class.java)
        ecgDevice = DeviceUtils.ecgDevice
        deviceId = DeviceUtils.ecgDevice?.id

        AppLogUtilities.logI("TAG open replace device dialog and device id is $deviceId  ${ecgDevice?.id}")

        // If the ECG device is already in data sync, the replace flow starts without waiting for a
        // tap.
        if (DeviceUtils.isEcgDeviceInDataSync) sendReplaceEvent()

        (getCachedView(ViewIds.btn_replace_device) as AppCompatButton).setOnClickListener {
            // A tap turns on replace mode, then asks the view model to replace the device and
            // observes the result.
            it.let { sendReplaceEvent() }
            observeReplaceDevice()
        }
        (getCachedView(ViewIds.btn_cancel) as AppCompatButton).setOnClickListener {
            dismiss()
        }
        (getCachedView(ViewIds.btn_disconnect_device) as AppCompatButton).setOnClickListener {
            // Disconnect sends an analytics event, calls the listener if it is set, broadcasts
            // ReplaceDeviceEvent on RxBus and then closes the dialog.
            EventsUtils.sendInsightEvent("DeviceDisconnected")
            // disconnect the device
            if (::deviceDisconnectedListener.isInitialized) deviceDisconnectedListener.onDeviceDisconnected()
            RxBus.publish(ReplaceDeviceEvent())
            dismiss()
        }

    }

    private fun observeReplaceDevice() {
        replaceDeviceViewModel.replaceDevice()
        // observe(this) ties the observer to the fragment's lifecycle rather than to its view
        // lifecycle.
        replaceDeviceViewModel.replaceDeviceResult.observe(this) { result ->
            handleReplaceResult(result)
        }
    }

    /**
     * Only an error gives the user feedback, as a toast. Loading does nothing, and success is only
     * logged.
     */
    private fun handleReplaceResult(result: Result<Boolean>) {
        when (result) {
            is Result.Error -> {
                Toast.makeText(requireContext(), "Replace device failed", Toast.LENGTH_SHORT).show()
            }

            is Result.Loading -> {

            }

            is Result.Success -> {
                Timber.d("Device replaced Successfully %s", result.value.toString())
            }
        }
    }

    private fun sendReplaceEvent() {
        // Sets the replace flag that onReplaceEcgSync reads and also stores it in SharedPrefs.
        // After this, only the uploading group with its image stays visible.
        DeviceUtils.isReplaceDevice = true
        SharedPrefs.put(AppKeys.IS_FROM_REPLACE_DEVICE, true)
        (getCachedView(ViewIds.group_options) as Group).visibility = View.GONE
        (getCachedView(ViewIds.group_upload_done) as Group).visibility = View.GONE
        (getCachedView(ViewIds.group_uploading) as Group).visibility = View.VISIBLE
        Glide.with(this)
            .load(R.drawable.upload_to_cloud)
            .centerInside()
            .into(getCachedView(ViewIds.iv_uploading) as AppCompatImageView)
        val ecgDevice =
            DeviceUtils.ecgDevice!!
        // Publishes an EcgEvents with code 7 and a new EcgDevice built from the current device's
        // address, name, rssi and extras.
        RxBus.publish(
            EcgEvents(
                7, EcgDevice(
                    ecgDevice.deviceAddress,
                    ecgDevice.name,
                    ecgDevice.rssi,
                    ecgDevice.extras
                )
            )
        )
    }

    private fun onReplaceEcgSync(startDataSyncECG: StartDataSyncECG) {
        // Reacts to StartDataSyncECG only while the replace flag set by sendReplaceEvent is on.
        if (DeviceUtils.isReplaceDevice) {
            showDefaultState()
        }
    }

    private fun onDataSyncStart(startDataSync: StartDataSync) {
        Timber.d("## Data Sync api Start ECG")
        AppLogUtilities.logI("$TAG  Data Sync api Start ECG")
        // Passes the patch id from the event on to the view model's sync call.
        replaceDevice(startDataSync.patchID)
    }

    private fun onEcgSyncStart(startDataSyncECG: StartDataSyncECG) {
        showDefaultState()
    }

    private fun replaceDevice(patchID: String) {
        // Starts the patch sync, and handleCaseDevicesResult shows its outcome.
        replaceDeviceViewModel.syncPatchData(patchID)
        replaceDeviceViewModel.replaceStatus.observe(this) { result ->
            handleCaseDevicesResult(result)
        }
    }

    /**
     * Shows only the upload-done group and hides the options and uploading groups.
     */
    private fun showDefaultState() {
        (getCachedView(ViewIds.group_options) as Group).visibility = View.GONE
        (getCachedView(ViewIds.group_uploading) as Group).visibility = View.GONE
        (getCachedView(ViewIds.group_upload_done) as Group).visibility = View.VISIBLE
    }

    /**
     * On success the view ends in the upload-done state, the stored battery status is removed and
     * StopBulkLeadEvent is published on RxBus. An error only shows a toast.
     */
    private fun handleCaseDevicesResult(result: Result<Boolean>) {
        when (result) {
            is Result.Error -> {
                Toast.makeText(
                    requireContext(), "Couldn't fetch case devices", Toast.LENGTH_SHORT
                ).show()
            }

            is Result.Loading -> {

            }

            is Result.Success -> {
                (getCachedView(ViewIds.group_options) as Group).visibility = View.GONE
                (getCachedView(ViewIds.group_uploading) as Group).visibility = View.GONE
                (getCachedView(ViewIds.group_upload_done) as Group).visibility = View.VISIBLE
                SharedPrefs.remove(AppKeys.BATTERY_STATUS)
                RxBus.publish(StopBulkLeadEvent())
            }
        }
    }

    private val views = mutableMapOf<Int, View>()
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views of the destroyed hierarchy so that a recreated view is looked up
        // again.
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    /**
     * Returns the cached view, or finds and caches it. It is null when there is no root view or no
     * match.
     */
    fun getCachedView(@IdRes id: Int) = views[id] ?: view?.findViewById<View?>(id)?.also {
        views[id] = it
    }
}
