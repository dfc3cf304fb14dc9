package com.brirotro.sdk.callbacks

import android.app.ProgressDialog
import android.content.Context

/**
 * The one progress dialog the screens show while a request runs. The screens call it under
 * several names; each pair shows (with the given cancelable flag) and dismisses the same dialog.
 */
@Suppress("DEPRECATION")
object SettingsHelper {

    private var dialog: ProgressDialog? = null

    @JvmStatic
    fun showProgress(context: Context?, cancelable: Boolean) {
        // A null context leaves any dialog already showing in place.
        if (context == null) return
        // The previous dialog is closed first, so at most one shows at a time.
        dialog?.dismiss()
        dialog = ProgressDialog(context).apply {
            setCancelable(cancelable)
            show()
        }
    }

    @JvmStatic
    fun hideProgress() {
        dialog?.dismiss()
        // Cleared after dismissal, so a second hide does nothing.
        dialog = null
    }

    fun setProgressDialog(context: Context?, cancelable: Boolean) = showProgress(context, cancelable)

    fun showLoading(context: Context?, cancelable: Boolean) = showProgress(context, cancelable)

    fun configureSettings(context: Context?, cancelable: Boolean) = showProgress(context, cancelable)

    fun dismissProgressDialog() = hideProgress()

    fun dismissLoading() = hideProgress()

    fun resetSettings() = hideProgress()

    object Holder {
        fun setProgress(context: Context?, cancelable: Boolean) = showProgress(context, cancelable)

        fun dismissProgress() = hideProgress()
    }
}
