/*
 * Forwards events and user properties to Firebase Analytics, the second backend behind Tracker.
 * Construction enables collection and then pushes the user id and properties straight away.
 */
package com.brinerio.analytics

import android.annotation.SuppressLint
import com.google.firebase.analytics.FirebaseAnalytics
import com.peel.prefs.SharedPrefs
import com.brinerio.utils.AppLogUtilities
import timber.log.Timber

internal class FirebaseInsights @SuppressLint("MissingPermission") constructor() : Tracker() {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(SharedPrefs.context())

    init {
        analytics.setAnalyticsCollectionEnabled(true)
        setUserProperties()
    }

    override fun sendEvent(insight: Insight) {
        // getEvent()!! throws when no event name was set through setEvent, and this method does
        // not catch it, so callers must set a name first.
        analytics.logEvent(insight.getEvent()!!, insight.getPropertiesAsBundle())
    }

    override fun setUserProperties() {
        try {
            analytics.setUserId(hashedUserId)
            val userProps = buildUserProperties()
            val iter: Iterator<String> = userProps.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val value = userProps.get(key)
                // Only String values become Firebase user properties; values of any other type,
                // such as numbers, are skipped.
                if (value is String) {
                    analytics.setUserProperty(key, value)
                }
            }
        } catch (ex: Exception) {
            Timber.w(ex, "setUserProperties")
            AppLogUtilities.logE("FirebaseInsights - setUserProperties ${ex.printStackTrace()}")
        }
    }

}
