/*
 * Shows the device battery percentage passed in the arguments, with a charging image, and leaves
 * the current screen when its button is pressed. onViewCreated fills the text from the "BATTERY"
 * argument, loads the image with Glide and wires the button. onStart only sizes and centres the
 * window.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.velvinex.life.ViewIds.Ids
import vigo.life.android.R

class LowDeviceBatteryDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_low_device_battery_dialog, container, false)

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // The value is read as a String. If the key is missing it is null, and the template
            // shows "null%".
            val devicePercent = it.getString("BATTERY")
            requireView().findViewById<TextView>(Ids.tv_battery_percent)?.text =  "${devicePercent}%"
        }

        // Glide is bound to this fragment, so the load follows the fragment's lifecycle. ic_male
        // shows until the charging drawable is ready, and centerInside scales the image to fit
        // without cropping.
        val imageRequest = Glide.with(this).load(R.drawable.charging_the_ecg_patch)
            .placeholder(R.drawable.ic_male)
            .centerInside()

        imageRequest.into(requireView().findViewById<ImageView>(Ids.iv_battery))

        requireView().findViewById<AppCompatButton>(Ids.btn_ok).setOnClickListener {
            dialog?.dismiss()
            // The dialog is dismissed first. Then, with exactly one back stack entry the whole
            // activity finishes. For example, a count of 1 finishes it, while a count of 2 routes
            // through the back-press dispatcher instead.
            if (requireActivity().supportFragmentManager.backStackEntryCount == 1) {
                requireActivity().finish()
            } else
                requireActivity().onBackPressedDispatcher.onBackPressed()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
