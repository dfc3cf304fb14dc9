/*
 * Shows a one-button prompt about battery optimisation and reports the tap back to the hosting
 * activity. show() builds the dialog and adds it by tag. The button sends an insight event, posts
 * a fragment result and dismisses. The result goes through the activity's supportFragmentManager,
 * so a listener must be registered there under the same key.
 */
package com.brirotro.sdk.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velvinex.life.ViewIds.Ids
import com.brinerio.analytics.EventsUtils
import vigo.life.android.R

class BatteryOptimisationDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =

        inflater.inflate(R.layout.battery_optmisation_dialog,  container ,false ) as View


    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)

        dialog!!.window!!.setGravity(Gravity.CENTER)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(Ids.ok_battery_optmisation_dialog).setOnClickListener {
            EventsUtils.sendInsightEvent("UserRedirectedToBatteryOptimisation")
            // The empty Bundle carries no data; only the arrival of the "batteryOptimisationPopup"
            // key signals that the user tapped the button.
            requireActivity().supportFragmentManager.setFragmentResult("batteryOptimisationPopup", Bundle())
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BatteryOptimisationDialog"
        fun show(fragmentManager: FragmentManager): BatteryOptimisationDialog {
            val isDialog = BatteryOptimisationDialog()
            // isCancelable is set before the transaction, so the back key cannot dismiss the
            // dialog. commitAllowingStateLoss lets show run even after the activity has saved its
            // state.
            isDialog.isCancelable = false
            fragmentManager.beginTransaction().apply {
                add(isDialog, TAG)
                commitAllowingStateLoss()
            }
            return isDialog
        }
    }
}
