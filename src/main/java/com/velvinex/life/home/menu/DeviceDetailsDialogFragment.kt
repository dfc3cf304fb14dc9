package com.velvinex.life.home.menu

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.peel.prefs.SharedPrefs
import com.velvinex.life.ViewIds
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.utils.ConnectivityChecker
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceHardwareInfo
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.dialog.ReplaceDeviceDialog
import com.brirotro.sdk.util4.NetworkConnectivity
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.apache.commons.lang.StringUtils
import timber.log.Timber
import vigo.life.android.R

class DeviceDetailsDialogFragment : DialogFragment() {
    private val TAG = DeviceDetailsDialogFragment::class.java.simpleName
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    private var connectionSubscription: Disposable? = null
    private val connectionObserver: Observer<Boolean> = Observer { isConnected ->
        updateButtons(isConnected)
    }
    @Override
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_details_dialog, container, false)
    }

    override fun onPause() {
        super.onPause()
        if (connectionSubscription != null) {
            connectionSubscription!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        // The battery subscription lives from onResume to onPause, so updates reach the label only
        // while the dialog is resumed. Each update overwrites the battery text set from
        // preferences in onViewCreated.
        connectionSubscription = RxBus.listen(DeviceBatteryStatus::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { batteryStatus: DeviceBatteryStatus ->
                Timber.d(
                    TAG + " ### Device battery status updated for device: %s = %s",
                    batteryStatus.device.name, batteryStatus.deviceBatteryPercent
                )


                AppLogUtilities.logI(TAG + " Device battery status updated for device: name " + batteryStatus.device.name + " and battery " + batteryStatus.deviceBatteryPercent)
                (getCachedView(ViewIds.Ids.tv_battery) as TextView).text = getString(
                    R.string.battery,
                    batteryStatus.deviceBatteryPercent.toString()
                )
            }


        // Enable or disable the replace button whenever the network state changes
        NetworkConnectivity.getInstance()?.networkConnectivityStatus2!!.observe(
            this,
            connectionObserver
        )

        // Update the replace button from the connectivity checker as well
        val mConnectivityChecker = ConnectivityChecker()
        mConnectivityChecker.checkConnection { connected ->
            updateButtons(connected)
        }
    }

    // Replacing is only possible while online and the ECG device is connected and monitoring
    private fun updateButtons(connected: Boolean) {
        var mDeviceStatus: DeviceConnectionStatus? = null
        val ecgDevice = DeviceUtils.ecgDevice
        if (ecgDevice != null) {
            mDeviceStatus =
                    DeviceUtils.getSelectedDeviceStatus(ecgDevice.id!!)
        }

        // The button is enabled only if the connectivity flag is true, monitoring is active and
        // the ECG device status is CONNECTED. With no ECG device the status stays null, so the
        // button is disabled.
        if (connected && DeviceUtils.isEcgDeviceInMonitoring && mDeviceStatus === DeviceConnectionStatus.CONNECTED) {
            getCachedView(ViewIds.Ids.ecg_replace)?.let {
                (it as AppCompatButton).isEnabled = true
            }
            // Alpha follows the enabled state: 0.8 when enabled, 0.3 in the else branch.
            getCachedView(ViewIds.Ids.ecg_replace)?.let {
                (it as AppCompatButton).alpha = 0.8f
            }

        } else {
            getCachedView(ViewIds.Ids.ecg_replace)?.let {
                (it as AppCompatButton).isEnabled = false
            }
            getCachedView(ViewIds.Ids.ecg_replace)?.let {
                (it as AppCompatButton).alpha = 0.3f
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Window settings go in onStart because the dialog and its window exist by then. A
        // transparent background lets the layout's own background show, and WRAP_CONTENT sizes the
        // window to the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceHardwareInfo =
            SharedPrefs.get(AppKeys.DEVICE_HW_INFO) as DeviceHardwareInfo?
        val invalidData = getString(R.string.invalid_data)
        if (deviceHardwareInfo != null) {
            // A blank or null field falls back to the invalid-data text, so every label always
            // gets a value.
            if (StringUtils.isNotBlank(deviceHardwareInfo.patchId)) {
                (getCachedView(ViewIds.Ids.tv_patch_id) as TextView).text =
                    getString(
                        R.string.patch_id,
                        deviceHardwareInfo.patchId
                    )

            } else {
                (getCachedView(ViewIds.Ids.tv_patch_id) as TextView).text = getString(
                    R.string.patch_id,
                    invalidData
                )

            }
            // A battery value of 0 counts as missing, so it shows the invalid-data text rather
            // than "0".
            if (deviceHardwareInfo.battery != 0) {
               (getCachedView(ViewIds.Ids.tv_battery) as TextView).text = getString(
                   R.string.battery,
                   deviceHardwareInfo.battery.toString()
               )

            } else {
                (getCachedView(ViewIds.Ids.tv_battery) as TextView).text =
                    getString(R.string.battery, invalidData)
            }
            if (StringUtils.isNotBlank(deviceHardwareInfo.fwVer)) {
                (getCachedView(ViewIds.Ids.tv_firmware_version) as TextView).text =
                    getString(
                        R.string.firmware_version,
                        deviceHardwareInfo.fwVer
                    )

            } else {
                (getCachedView(ViewIds.Ids.tv_firmware_version) as TextView).text =
                    getString(
                        R.string.firmware_version,
                        invalidData
                    )

            }

            if (StringUtils.isNotBlank(deviceHardwareInfo!!.hwVer)) {
                (getCachedView(ViewIds.Ids.tv_hardware_version) as TextView).text =
                    getString(
                        R.string.hardware_version,
                        deviceHardwareInfo.hwVer
                    )

            } else {
                (getCachedView(ViewIds.Ids.tv_hardware_version) as TextView).text =
                    getString(
                        R.string.hardware_version,
                        invalidData
                    )

            }
            if (StringUtils.isNotBlank(deviceHardwareInfo!!.mac)) {
                (getCachedView(ViewIds.Ids.tv_mac) as TextView).text =
                    getString(
                        R.string.mac,
                        deviceHardwareInfo.mac
                    )

            } else {
                (getCachedView(ViewIds.Ids.tv_mac) as TextView).text =
                    getString(
                        R.string.mac,
                        invalidData
                    )

            }

            EventsUtils.sendEventWithKeyValue("LandedOnDeviceManagementScreen", "deviceHwDetails", deviceHardwareInfo.toString())
            AppLogUtilities.logI(TAG + " deviceHwDetails is not null and " + deviceHardwareInfo.toString())
        } else {

            (getCachedView(ViewIds.Ids.tv_patch_id) as TextView).text = getString(R.string.patch_id, invalidData)

            (getCachedView(ViewIds.Ids.tv_mac) as TextView).text = getString(R.string.mac, invalidData)

            (getCachedView(ViewIds.Ids.tv_hardware_version) as TextView).text = getString(R.string.hardware_version, invalidData)

            (getCachedView(ViewIds.Ids.tv_firmware_version) as TextView).text = getString(R.string.firmware_version, invalidData)

            (getCachedView(ViewIds.Ids.tv_battery) as TextView).text = getString(R.string.battery, invalidData)


            // When no hardware info is stored, the event carries the literal "null".
            EventsUtils.sendEventWithKeyValue("LandedOnDeviceManagementScreen", "deviceHwDetails", "null")
        }
        // Both casts require the layout to hold these buttons; a missing view makes the cast
        // throw.
        val buttonClose =  getCachedView(ViewIds.Ids.btn_close) as AppCompatButton
        buttonClose.setOnClickListener { v: View ->
            EventsUtils.sendInsightEvent("ClosedDeviceManagementScreen")
            dismiss()
        }
        val buttonReplace = getCachedView(ViewIds.Ids.ecg_replace) as AppCompatButton
        buttonReplace.setOnClickListener { v: View? ->
            AppLogUtilities.logI(TAG + " on click om ecg_replace and navigate to ReplaceDeviceDialog")
            EventsUtils.sendInsightEvent("UserClickedReplaceDevice")
            val replaceDeviceDialog = ReplaceDeviceDialog()
            replaceDeviceDialog.setDisconnectedListener(object :
                ReplaceDeviceDialog.DeviceDisconnectedListener {
                // Once the device is disconnected, this dialog closes and the dashboard screen is
                // started.
                override fun onDeviceDisconnected() {
                    dismiss()
                    val mIntent =
                        Intent(requireContext(), DashBoardScreen::class.java)
                    startActivity(mIntent)


                }
            })
            val mFragTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
            // Any fragment already tagged "dialog" is removed in the same transaction, so only one
            // fragment with that tag is shown. addToBackStack lets Back pop the replace dialog.
            val existingDialog =
                requireActivity().supportFragmentManager.findFragmentByTag("dialog")
            if (existingDialog != null) {
                mFragTransaction.remove(existingDialog)
            }
            mFragTransaction.addToBackStack(null)
            replaceDeviceDialog.show(mFragTransaction, "dialog")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared here so a recreated view hierarchy is looked up again instead of
        // serving views from the destroyed one.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Views are found once and stored by id. A lookup that returns null is not stored, so a later
     * call tries again. Before the view exists, or after it is destroyed, this returns null unless
     * the id is still cached.
     */
    fun getCachedView(viewId: Int): View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById(viewId)
            if (cachedView != null) {
                viewCache[viewId] = cachedView
            }
        }
        return cachedView
    }
}
