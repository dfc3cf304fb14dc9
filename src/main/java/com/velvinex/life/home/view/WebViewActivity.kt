/*
 * Loads the page at the "uri" extra in a WebView with JavaScript on, a wide viewport and pinch
 * zoom, using ContentWebViewClient for navigation. It logs an "opened" event on create and a
 * "closed" event on every key press. The back key first steps back through the page history and
 * only falls through to default handling when no history is left.
 */
package com.velvinex.life.home.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import com.velvinex.life.ViewIds
import com.velvinex.life.common.BaseActivity
import com.brinerio.analytics.EventsUtils
import com.brirotro.sdk.listener.ContentWebViewClient
import vigo.life.android.R

@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view)
        val loadingUrl = intent.getStringExtra("uri")
        val reportTitle = intent.getStringExtra("reportTitle")
        val webSettings = findViewById<WebView>(ViewIds.id.wv).settings
        // loadWithOverviewMode, useWideViewPort and an initial scale of 1 work together so the
        // page starts zoomed out to fit the screen width.
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.id.wv).setInitialScale(1)
        webSettings.useWideViewPort = true
        // With built-in zoom on and display controls off, users can pinch-zoom but see no
        // on-screen zoom buttons.
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = true

        val obj = ContentWebViewClient(this)
        // The client is set before loadUrl so it handles the first navigation as well.
        findViewById<WebView>(ViewIds.id.wv).webViewClient = obj
        val webView = findViewById<WebView>(ViewIds.id.wv)
        // Requires the "uri" extra; a missing one throws here.
        webView.loadUrl(loadingUrl!!)

        // Requires the "reportTitle" extra; a missing one throws after the load has started.
        EventsUtils.sendEventWithTwoKeyValues("UserOpenedContent","webViewTitle",reportTitle!!,
            "webViewUrl",loadingUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val loadingUrl = intent.getStringExtra("uri")
        val reportTitle = intent.getStringExtra("reportTitle")

        // Sent for any key code, including a back press that only steps back in page history.
        EventsUtils.sendEventWithTwoKeyValues("UserClosedContent","webViewTitle",reportTitle!!,
            "webViewUrl",loadingUrl!!)

        if((keyCode == KeyEvent.KEYCODE_BACK)){
            // Going back in history consumes the key; returning true keeps the activity open.
            if (findViewById<WebView>(ViewIds.id.wv).canGoBack()) {
                findViewById<WebView>(ViewIds.id.wv).goBack()
                return true
            }
        }
        // Other keys, and back with no history left, get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
