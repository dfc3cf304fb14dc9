/*
 * Tracks whether the app is in the foreground from lifecycle start and stop callbacks, and sends
 * an analytics event on each change. The flag lives in the companion object, so every instance and
 * caller share one value.
 */
package com.velvinex.life.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brinerio.analytics.EventsUtils
import timber.log.Timber

class ApplicationObserver : DefaultLifecycleObserver {

    companion object {

        /**
         * Starts false, so the app reads as in the background until the first onStart.
         */
        private var isForeground = false

        fun isInBackground() : Boolean {
            return !isForeground
        }

        fun isInForeground() : Boolean {
            return isForeground
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        Timber.d("App Status Came To Foreground")
        EventsUtils.sendInsightEvent("AppCameToForeground")
        isForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {

        Timber.d("App Status Went To Background")
        isForeground = false
        EventsUtils.sendInsightEvent("AppWentToBackground")
    }

}
