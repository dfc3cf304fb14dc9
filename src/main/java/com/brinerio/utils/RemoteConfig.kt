/*
 * Wraps the Firebase Remote Config client in a lazily created singleton. getInstance builds the
 * object and runs init, which sets a two-hour minimum fetch interval and loads defaults from an
 * XML resource. Most methods reach the client through a non-null assertion, so instances must come
 * from getInstance. activateAndUpdate and forceActivateAndUpdate each fetch and activate first,
 * then chain a second fetch: update uses the two-hour cache, and forceUpdate uses zero cache age
 * and copies the events flag into Statics.
 */
package com.brinerio.utils

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.Statics
import vigo.life.android.R
import timber.log.Timber

class RemoteConfig {
    /**
     * Null until init runs. getBoolean and getString throw while it is null, but getDouble and
     * getLong return null instead.
     */
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    private fun init() {
        firebaseRemoteConfig = Firebase.remoteConfig

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(CACHE_EXPIRATION_IN_SECS).build()

        firebaseRemoteConfig!!.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun update() {
        // Passing the interval as cache expiration means a fetch within two hours of the last
        // successful one is answered from the cache. fetch only stores values, so getters do not
        // see them until the next activation.
        firebaseRemoteConfig!!.fetch(CACHE_EXPIRATION_IN_SECS)
            .addOnSuccessListener {
                Timber.d("fetched new data")
                AppLogUtilities.logI("RemoteConfig - update fetched new data")
            }
            .addOnFailureListener {
                Timber.d(it, "failed to fetch new data")
                AppLogUtilities.logI("RemoteConfig - update failed to fetch new data")
            }

    }


    fun activateAndUpdate() {
        val task: Task<Boolean?> = firebaseRemoteConfig!!.fetchAndActivate()
        // The Boolean is true when this call activated newly fetched values and false when they
        // were already active. It is sent as a string in the analytics event.
        task.addOnSuccessListener { boolean: Boolean? ->
                EventsUtils.sendEventWithData("RemoteConfigUpdated", boolean.toString())
                Timber.d("RemoteConfig - firebase config params updated %s ", boolean.toString())
                AppLogUtilities.logI("RemoteConfig - activateAndUpdate firebase config params updated - $boolean")
                update()
            }
            .addOnFailureListener {
                EventsUtils.sendEventWithData("RemoteConfigFailed", it.toString())
                Timber.d(it, "failed to fetch new data")
                AppLogUtilities.logE("RemoteConfig - activateAndUpdate failed to fetch new data")
            }

    }

    fun forceActivateAndUpdate() {
        val task = firebaseRemoteConfig!!.fetchAndActivate()
        task.addOnSuccessListener { boolean: Boolean ->
            Timber.d("firebase config params updated %s ", boolean)
            AppLogUtilities.logI("RemoteConfig - forceActivateAndUpdate firebase config params updated $boolean")
            forceUpdate()
        }.addOnFailureListener { e: Exception ->
            Timber.d(e, "failed to fetch new data")
            AppLogUtilities.logE("RemoteConfig - forceActivateAndUpdate failed to fetch new data")
        }

    }

    fun forceUpdate() {
        // Zero cache age asks for fresh values on every call. Because fetch does not activate, the
        // reads below return values activated earlier, such as by the preceding fetchAndActivate
        // in forceActivateAndUpdate.
        firebaseRemoteConfig!!.fetch(0)
            .addOnSuccessListener {
                Timber.d("fetched new data")
                val data = getInstance()!!.getString(CASE_STATUS_EVENT_DURATION)
                Timber.v("Remote config data %s ", data)
                AppLogUtilities.logI("RemoteConfig - fetched new data and forceUpdate data is $data")
                // Copies the activated EVENTS_ENABLED value into the shared Statics flag whenever
                // a forced fetch succeeds.
                Statics.canSendOnDemandEvents = getInstance()!!.getBoolean(EVENTS_ENABLED)
                EventsUtils.sendEventWithData("RemoteConfigForceUpdated", data)
            }
            .addOnFailureListener {
                Timber.d(it, "failed to fetch new data")
                EventsUtils.sendEventWithData("RemoteConfigForceFailed", it.message)
                AppLogUtilities.logI("RemoteConfig - forceUpdate failed to fetch new data and ${it.message}")
            }
    }

    /**
     * A null key throws before Firebase is called. A key with no fetched or default value yields
     * the library's static default: false for booleans and an empty string for strings.
     */
    fun getBoolean(key: String?): Boolean {
        return firebaseRemoteConfig!!.getBoolean(key!!)
    }

    fun getString(key: String?): String {
        return firebaseRemoteConfig!!.getString(key!!)
    }

    fun getDouble(key: String?): Double? {
        return firebaseRemoteConfig?.getDouble(key!!)
    }

    fun getLong(key: String?): Long? {
        return firebaseRemoteConfig?.getLong(key!!)
    }

    val version: String
        get() = getString(VERSION_KEY)

    companion object {
        const val EVENTS_ENABLED = "events_enabled"
        const val BATTERY_STATUS_MONITOR_DURATION = "battery_status_monitor_duration"
        const val CASE_STATUS_EVENT_DURATION = "case_status_event_duration"
        const val LEAD_STATUS_MONITOR_DURATION = "lead_status_monitor_duration"
        const val BULK_LEAD_STATUS_MONITOR_DURATION = "bulk_lead_status_monitor_duration"
        const val INGESTION_CONFIG_COMMON_FREQUENCY = "ingestion_configuration_common_frequency"
        const val INGESTION_CONFIG_CRUCIAL_FREQUENCY = "ingestion_configuration_crucial_frequency"
        // Two hours, used both as the minimum fetch interval and as the cache expiration in
        // update.
        private const val CACHE_EXPIRATION_IN_SECS = 7200L
        private const val VERSION_KEY = "remote_config_version"
        private var remoteConfig: RemoteConfig? = null

        // Synchronized so that concurrent first calls create and initialise one instance. init
        // runs before the reference is returned.
        @JvmStatic
        @Synchronized
        fun getInstance(): RemoteConfig? {
            if (remoteConfig == null) {
                remoteConfig = RemoteConfig()
                remoteConfig!!.init()
            }
            return remoteConfig
        }
    }
}
