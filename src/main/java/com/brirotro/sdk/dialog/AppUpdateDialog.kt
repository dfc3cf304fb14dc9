/*
 * Shows a confirmation popup asking whether to allow an app update. A caller registers an
 * AppUpdateListener through setAppUpdateListener before showing it. The Yes button logs, sends an
 * insight event, notifies that listener and dismisses. The No button only sends its own event,
 * logs and dismisses. onStart sizes the window, and onViewCreated wires the buttons once the
 * layout is inflated.
 */
package com.brirotro.sdk.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.velvinex.life.ViewIds.Ids
import com.brinerio.analytics.EventsUtils
import com.brinerio.utils.AppLogUtilities
import vigo.life.android.R

class AppUpdateDialog : DialogFragment() {

    private val tag: String =  AppUpdateDialog::class.java.simpleName
    /**
     * lateinit: unset when the dialog is recreated (e.g. after rotation); allow then only dismisses.
     */
    private lateinit var appUpdateListener : AppUpdateListener
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.app_update_popup, container, false)

    /**
     * The window is set up here because the dialog and its window exist by onStart; the !!
     * assertions throw if either is missing. The transparent background lets the layout's own
     * shape show. The window spans the full width, with its height fitted to the content.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)
        dialog?.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogUtilities.logI("$tag open ShowAppUpdateConfirmationDialog ")
        requireView().findViewById<AppCompatButton>(Ids.allow_btn).setOnClickListener {
            AppLogUtilities.logI("$tag click on YES button option")
            EventsUtils.sendInsightEvent("AppUpdateConfirmationPopupAllowForUpdate")
            // The isInitialized check stops a tap from throwing when no listener was set; the
            // dialog still dismisses either way.
            if (::appUpdateListener.isInitialized) appUpdateListener.onAllowUpdate()
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(Ids.deny_btn).setOnClickListener {
            EventsUtils.sendInsightEvent("AppUpdateConfirmationPopupDeniedForUpdate")
            AppLogUtilities.logI("$tag click on NO button option")
            dismiss()
        }
    }

    fun setAppUpdateListener(appUpdateListener: AppUpdateListener) {
        this.appUpdateListener = appUpdateListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

     interface AppUpdateListener {
        fun onAllowUpdate()
    }


}
