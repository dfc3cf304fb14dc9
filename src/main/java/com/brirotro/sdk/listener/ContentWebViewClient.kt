package com.brirotro.sdk.listener

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brirotro.sdk.callbacks.SettingsHelper

/**
 * Keeps every link of the content page inside the WebView and shows the progress dialog while a
 * page loads.
 */
class ContentWebViewClient(private val activity: Activity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        view.loadUrl(url!!)
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Skipped once the activity is finishing, as no dialog can be shown for it then.
        if (!activity.isFinishing) SettingsHelper.showProgress(activity, true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Hidden on every finished page, even one of a finishing activity, so no progress dialog
        // is left open.
        SettingsHelper.hideProgress()
    }
}
