/*
 * Only the positive button runs logout; cancel records an analytics event and the dialog closes.
 * logout stops the sensor service and resets CountryContentProvider before it removes the four
 * stored keys. It then starts the login screen and finishes the hosting activity.
 */
package com.velvinex.life.home.menu

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.util4.SensorServiceManager
import com.peel.prefs.SharedPrefs
import com.velvinex.life.login.view.LoginScreen
import vigo.life.android.R

/**
 * Asks the user to confirm the log-out. On yes the device service is stopped, the saved session
 * (case, customer, guest, token) is removed and the login screen replaces the task.
 */
class LogoutConfirmationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.logout)
            .setMessage("Are you sure you want to log out?")
            .setPositiveButton(android.R.string.ok) { _, _ -> logout() }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                EventsUtils.sendInsightEvent("LogoutCancelled")
            }
            .create()

    private fun logout() {
        AppLogUtilities.logI("LogoutConfirmationDialogFragment user logged out")
        EventsUtils.sendInsightEvent("UserLoggedOut")
        SensorServiceManager.stopSensorService()
        CountryContentProvider.resetData()
        SharedPrefs.remove(AppKeys.CUSTOMER_INFO)
        SharedPrefs.remove(AppKeys.GUEST_INFO)
        SharedPrefs.remove(AppKeys.CASE_NUMBER)
        SharedPrefs.remove(AppKeys.TOKEN)
        // Throws if the dialog is no longer attached to an activity.
        val activity = requireActivity()
        // With NEW_TASK and CLEAR_TASK, every activity of the current task is dropped, so back
        // from the login screen does not return into the app.
        activity.startActivity(
            Intent(activity, LoginScreen::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        activity.finish()
    }
}
