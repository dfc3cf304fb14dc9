/*
 * Sends analytics events and user properties to Amplitude through AmplitudeProvider, as one of the
 * two backends behind Tracker. Construction initializes the provider with the app context, the
 * environment's API key and the hashed user id, turns on foreground tracking, and then pushes user
 * properties at once. Each event is the Insight's map converted to JSON, merged with connectivity
 * info from VigoUtilBase, and logged under its "Eventname" value. Failures are caught and logged
 * rather than thrown.
 */
package com.brinerio.analytics

import android.annotation.SuppressLint
import android.text.TextUtils
import com.peel.prefs.SharedPrefs
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.UserUtils
import com.brinerio.utils.VigoUtilBase
import com.brirotro.sdk.analytics.AmplitudeProvider
import org.json.JSONObject

@SuppressLint("SuspiciousIndentation")
internal class AmplitudeInsights : Tracker() {

    init {
        // Reads the id once so that initialize and both log lines use the same value; the
        // inherited property calls UserUtils.getUniqueId() on every access.
        val hashedUserId = hashedUserId
        AmplitudeProvider.getInstance()
                .initialize(SharedPrefs.context(), Statics.SERVER_ENV.amplitudeApiKey(), hashedUserId)
                .enableForegroundTracking(Statics.APP)
        // Runs only after initialize, because setUserProperties sends through the same provider
        // instance.
        setUserProperties()
        timber.log.Timber.d("# init with uniqueId: $hashedUserId # initialized with uniqueId: ${AmplitudeProvider.getInstance().getDeviceId()} userId : $hashedUserId")
        AppLogUtilities.logI("AmplitudeInsights - # init with uniqueId: $hashedUserId # initialized with uniqueId: ${AmplitudeProvider.getInstance().getDeviceId()} and UserId $hashedUserId")
    }

    override fun sendEvent(insight: Insight) {
        try {
            // A non-String value under "Eventname" throws ClassCastException here, and the outer
            // catch logs it, so the event is dropped. The key also stays in the map, so it is sent
            // again among the event properties.
            val eventName = insight.eventMap()["Eventname"] as String?
            if (Statics.SERVER_ENV.isAmplitudeEnabled()!!) {
                val jsonObject = JSONObject(insight.eventMap())

                //Connectivity info
                var jsonConnectivityObj = JSONObject();
                // Connectivity has its own try block, so a failing or non-JSON connectivity string
                // leaves the empty object in place and the event is still sent, just without those
                // fields.
                try {
                    val base = VigoUtilBase.getBaseConnectivityInfo();
                    if (!TextUtils.isEmpty(base)) {
                        jsonConnectivityObj = JSONObject(base);
                    }
                } catch (e : Exception) {
                    timber.log.Timber.e(e)
                }



                AmplitudeProvider.getInstance().logEvent(eventName, Json.merge(jsonObject, jsonConnectivityObj))


                timber.log.Timber.d("AmplitudeInsights::sendEvent: %s", eventName)
                AppLogUtilities.logD("AmplitudeInsights - sendEvent: $eventName")
            } else {
                timber.log.Timber.d("User registration not finished, so not able to log %s event ", eventName)
                AppLogUtilities.logD("AmplitudeInsights - User registration not finished, so not able to log $eventName event")

            }
        } catch (ex: Exception) {
            timber.log.Timber.e(ex, "Amplitude event failed")
            AppLogUtilities.logE("AmplitudeInsights - Amplitude event failed")
        }
    }

    override fun setUserProperties() {
        try {
            // Unregistered users get neither properties nor a user id, so their properties reach
            // Amplitude only through a call made after registration.
            if (UserUtils.isUserRegistered()) {
                val userProps = buildUserProperties()
                AmplitudeProvider.getInstance()
                        .setUserProperties(userProps)
                timber.log.Timber.d("AmplitudeInsights ::setUserProperties: %s ", Json.gson().toJson(userProps))
                AppLogUtilities.logD("AmplitudeInsights - setUserProperties: " + Json.gson().toJson(userProps))
                // The user id is set after the properties and is read through the getter, so it
                // reflects UserUtils at this moment rather than the value read during init.
                AmplitudeProvider.getInstance()
                        .setUserId(hashedUserId)
            } else {
                timber.log.Timber.v("User registration not finished, so do not update user properties")
                AppLogUtilities.logD("AmplitudeInsights - User registration not finished, so do not update user properties")

            }
        } catch (ex: Exception) {
            timber.log.Timber.w(ex, "setUserProperties")
            AppLogUtilities.logE("AmplitudeInsights - setUserProperties")
        }
    }
}
