/*
 * Shows a confirmation dialog that names a patch ID and tells the host activity when the user
 * closes it. The ID goes from newInstance or show into the fragment arguments. onAttach copies it
 * into patchId, and onViewCreated formats it into the message. onStart gives the window a
 * transparent background, full width and wrapped height, centers it and stops outside touches from
 * closing it. Back-key presses are consumed by the key listener, so the OK button is the way out:
 * it posts the "deviceConnectedPopup" fragment result, then dismisses.
 */
package com.brirotro.sdk.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velvinex.life.ViewIds
import vigo.life.android.R

class DeviceConnectedDialog : DialogFragment() {


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this dialog fragment using the provided parameters.
         *
         * @param patchId The patch ID to display.
         * @return A new instance of DeviceConnectedDialog.
         */
        @JvmStatic
        fun newInstance(patchId: String): DeviceConnectedDialog =
            DeviceConnectedDialog().apply {
                // The ID travels in the arguments Bundle, so the fragment manager can restore it
                // when it recreates the fragment.
                val args = Bundle()
                args.putString("patchId", patchId)
                arguments = args
            }

        /**
         * Used as the fragment tag in show.
         */
        private const val TAG = "DeviceConnectedDialog"

        /**
         * Convenience helper to show the dialog from any FragmentManager.
         */
        fun show(fragmentManager: FragmentManager, patchId: String): DeviceConnectedDialog {
            val dialog = newInstance(patchId)
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, but then the transaction can be lost if that state is restored.
            fragmentManager.beginTransaction()
                .add(dialog, TAG)
                .commitAllowingStateLoss()
            return dialog
        }
    }

    /**
     * Stays at its initial value when the arguments are missing or have no "patchId" entry.
     */
    private var patchId: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            it.getString("patchId")?.let { id -> patchId = id }
        }
    }

    /**
     * Set on the dialog in onCreateView; returning true from the listener consumes the key event
     * before the dialog's own handling sees it.
     */
    private val keyListener = DialogInterface.OnKeyListener { dialog, keyCode, event ->
        isBackKey(dialog, keyCode, event)
    }

    /**
     * Returns true only for the ACTION_DOWN event of KEYCODE_BACK. Every other key, and the other
     * actions of the back key, return false and keep their default handling.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment creates its dialog before onCreateView, so the listener is attached to
        // the live dialog here.
        dialog?.setOnKeyListener(keyListener)
        return inflater.inflate(R.layout.fragment_device_connected_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        }
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceConnectedText = requireView().findViewById<TextView>(ViewIds.Ids.deviceConnectedText)
        // patchId is passed as the format argument of the device_x_connected string resource.
        deviceConnectedText.text = getString(R.string.device_x_connected, patchId)

        val deviceConnectedOkButton = requireView().findViewById<AppCompatButton>(ViewIds.Ids.deviceConnectedOkButton)
        deviceConnectedOkButton.setOnClickListener {
            onCloseClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        // The result goes to the activity's supportFragmentManager under "deviceConnectedPopup"
        // with an empty Bundle. A listener registered there for that key receives it; if none is
        // registered yet, the manager keeps the result until one is.
        requireActivity().supportFragmentManager.setFragmentResult("deviceConnectedPopup", Bundle())
        this.dismiss()
    }
}
