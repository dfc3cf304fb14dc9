/*
 * Shows a full-screen connecting dialog for a device, with an animated image and a status line,
 * and closes itself in response to events heard on RxBus. The companion builds the fragment with
 * patchId and name in its arguments and adds it to a FragmentManager, and onAttach copies those
 * arguments into fields. While resumed, the dialog holds three subscriptions that pass connection,
 * battery and ECG events to handlers on the main thread, and onPause releases them. Views are
 * looked up by id through a per-instance cache that is emptied when the view hierarchy is
 * destroyed.
 */
package com.brirotro.sdk.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.bumptech.glide.Glide
import com.velvinex.life.ViewIds
import com.brinerio.control.RxBus
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgResponseEvents
import com.brinerio.models.DeviceBatteryUpdated
import com.brinerio.utils.AppLogUtilities
import io.reactivex.disposables.Disposable

import io.reactivex.android.schedulers.AndroidSchedulers

import timber.log.Timber

import vigo.life.android.R

class DeviceConnectingDialog : DialogFragment() {

    companion object Factory {

        private val TAG = "DeviceConnectingDialog"

        /**
         * Returns the tag under which show adds the fragment, so callers can find it again with
         * findFragmentByTag.
         */
        fun getDialogTag(): String {
            return TAG
        }

        fun show(
            fragmentManager: FragmentManager,
            patchId: String,
            name: String
        ): DeviceConnectingDialog {
            val deviceConnecting: DeviceConnectingDialog = newInstance(patchId, name)
            val fragmentTransaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            fragmentTransaction.add(deviceConnecting, getDialogTag())
            // commitAllowingStateLoss lets the transaction commit even after the activity has
            // saved its state, at the cost that the added dialog may be absent if that saved state
            // is later restored.
            fragmentTransaction.commitAllowingStateLoss()
            // The instance is returned so the caller keeps a handle to it, for example to dismiss
            // it later.
            return deviceConnecting
        }

        /**
         * Arguments go into a Bundle under the keys patchId and name, which onAttach reads back;
         * unlike constructor fields, fragment arguments are restored when the system recreates the
         * fragment.
         */
        @JvmStatic
        fun newInstance(patchId: String, name: String): DeviceConnectingDialog {
            val fragment = DeviceConnectingDialog()
            val args = Bundle()
            args.putString("patchId", patchId)
            args.putString("name", name)
            fragment.arguments = args
            return fragment
        }
    }

    //====================================================================================
    //  --- PRIVATE PROPERTIES ---
    //====================================================================================

    /**
     * *************************
     * CLASS
     * ***************************
     */

    val viewCache = mutableMapOf<Int, View>()
    private val logTag = DeviceConnectingDialog::class.java.simpleName

    /**
     * *************************
     * DATA
     * ***************************
     */
    private var patchId: String = ""
    /**
     * Set in onAttach from the name argument and shown as the first status text in onViewCreated;
     * it stays an empty string if the argument is absent.
     */
    private var deviceName: String = ""

    /**
     * *************************
     * RXJAVA
     * ***************************
     */

    private var ecgSubscription: Disposable? = null
    /**
     * Each subscription is created in onResume and disposed in onPause, so the handlers only run
     * while the dialog is resumed.
     */
    private var connectSubscription: Disposable? = null
    private var batterySubscription: Disposable? = null


    //====================================================================================
    //  --- PUBLIC METHODS ---
    //====================================================================================

    /**
     * *************************
     * DIALOG LIFECYCLE
     * ***************************
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing argument leaves the field at its empty-string default.
        arguments?.getString("patchId")?.let {
            patchId = it
        }
        arguments?.getString("name")?.let {
            deviceName = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_device_connecting_dialog, container, false)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Disposing here pairs with the fresh subscriptions made in every onResume, so a pause and
        // resume cycle never leaves two live listeners for one event type.
        connectSubscription?.dispose()
        batterySubscription?.dispose()
        ecgSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()

        // observeOn moves each event to the main thread, because the handlers change views and
        // call dismiss.
        connectSubscription = RxBus.listen(ConnectEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleConnectEvent(it)
            }
        batterySubscription = RxBus.listen(DeviceBatteryUpdated::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onBatteryUpdated(it)
            }
        ecgSubscription = RxBus.listen(EcgResponseEvents::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                handleFirmwareEvent(it)
            }

    }

    override fun onStart() {
        super.onStart()

        // Fetch screen height and width, to use as our dialog size
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window is sized to the full display in pixels, for example 1080 by 2340 on such a
        // screen, and the transparent background keeps the default dialog frame from showing
        // behind the layout.
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        dialog!!.window!!.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide ties the image load to this fragment's lifecycle; the status text starts as the
        // device name and is later replaced by firmware events.
        Glide.with(this).load(R.drawable.device_connecting_color)
            .into(getCachedView(ViewIds.Ids.connectingImage) as ImageView)
        (getCachedView(ViewIds.Ids.statusText) as TextView).text = deviceName
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy that was just destroyed; clearing them makes
        // getCachedView look up fresh views if the view is created again.
        clearViewCache()
    }

    //====================================================================================
    //  --- Cache ---
    //====================================================================================

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(viewId: Int): View? {
        // A cache hit returns at once; on a miss the id is searched in the fragment's current view
        // and stored only when found, so a null result (no view yet, or the id is not in the
        // layout) is returned but never cached.
        var view = viewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById(viewId)
            view?.let {
                viewCache[viewId] = it
            }
        }
        return view
    }
    //====================================================================================
    //  --- HELPER METHODS ---
    //====================================================================================

    private fun handleConnectEvent(connectEvent: ConnectEvent) {
        AppLogUtilities.logI("$logTag ConnectionState ${connectEvent.eventId}")
        Timber.d("ConnectionState : %s", connectEvent)
        // Only eventIds 14 and 8 close the dialog; any other connection event is logged and
        // otherwise ignored.
        when (connectEvent.eventId) {
            // error
            14 -> {
                AppLogUtilities.logI("$logTag ConnectionState ON_ERROR ")
                dismiss()
            }
            // device ready
            8 -> {
                AppLogUtilities.logI("$logTag ConnectionState ON_DEVICE_READY")
                dismiss()
            }
        }
    }

    /**
     * Any battery update closes the dialog, whatever its contents.
     */
    private fun onBatteryUpdated(batteryUpdated: DeviceBatteryUpdated) {
        dismiss()
    }

    private fun handleFirmwareEvent(event: EcgResponseEvents) {

        // Only ids 11, 12 and 13 keep the dialog open and rewrite the status text; 14, 15 and
        // every unlisted id close it.
        when (event.eventId) {
            // firmware update started
            11 -> {
                Timber.v("$logTag FW_ON_START")
                AppLogUtilities.logI("$logTag FW_ON_START")
                (getCachedView(ViewIds.Ids.statusText) as TextView).text =
                    getString(R.string.ota_start)
            }
            // firmware update progress
            12 -> {
                Timber.v("$logTag FW_ON_PROGRESS")
                AppLogUtilities.logI("$logTag FW_ON_PROGRESS")
                // event.data is cast to Int? and formatted into the ota_process string, so the
                // text is rewritten with each progress event.
                val progress = event.data as Int?
                (getCachedView(ViewIds.Ids.statusText) as TextView).text = "${getString(
                    R.string.ota_process,
                    progress
                )}"
            }
            // firmware update completed
            13 -> {
                Timber.v("$logTag FW_COMPLETED")
                AppLogUtilities.logI("$logTag FW_COMPLETED")
                (getCachedView(ViewIds.Ids.statusText) as TextView).text =
                    getString(R.string.ota_completed)
                (getCachedView(ViewIds.Ids.statusText) as TextView).text =
                    getString(R.string.device_connecting)

            }
            // firmware update cancelled or failed
            14, 15 -> {
                Timber.v("$logTag FW_CANCEL FW_ERROR")
                AppLogUtilities.logI("$logTag FW_CANCEL FW_ERROR")
                dismiss()
            }
            else -> {
                Timber.v("$logTag else dismiss")
                AppLogUtilities.logI("$logTag else dismiss")
                dismiss()
            }
        }
    }
}
