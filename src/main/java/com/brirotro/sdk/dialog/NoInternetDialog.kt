/*
 * Shows a no-connection dialog whose try-again button takes the user to the system wireless
 * settings. onStart gives the window a transparent background, full width and wrapped height, and
 * lets an outside tap close it. onViewCreated connects the button, and the click handler opens the
 * settings screen and then dismisses the dialog.
 */
package com.brirotro.sdk.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.velvinex.life.ViewIds
import timber.log.Timber
import vigo.life.android.R

class NoInternetDialog : DialogFragment() {

    val logTag = NoInternetDialog::class.java.simpleName


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_no_internet_connection_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tryAgainButton = requireView().findViewById<AppCompatButton>(ViewIds.Ids.tryAgainButton)
        tryAgainButton.setOnClickListener {
            onTryAgainClick(it)
        }
    }

    /**
     * startActivity runs before dismiss. If the device has no activity for
     * ACTION_WIRELESS_SETTINGS, startActivity throws ActivityNotFoundException and the dismiss is
     * not reached.
     */
    private fun onTryAgainClick(view: View) {
        Timber.d("$logTag on click on try again button.")
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        dismiss()
    }

}
