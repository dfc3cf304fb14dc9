/*
 * Builds one analytics event as a mutable key-value map through chained setters, each of which
 * returns the same Insight, and then hands it to the shared Tracker. The event name lives under
 * the "Eventname" key, which getEvent and AmplitudeInsights read, while FirebaseInsights reads the
 * map converted to a Bundle. send dispatches whenever Tracker.getTracker() returns a tracker,
 * while sendOnDemandEvent also requires Statics.canSendOnDemandEvents.
 */
package com.brinerio.analytics

import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import com.brinerio.control.Statics
import com.brinerio.utils.AppLogUtilities
import timber.log.Timber

 class Insight {
    private val eventMap: MutableMap<String, Any> =   HashMap()

    /**
     * Returns the backing map itself, not a copy, typed as read-only so callers cannot add keys
     * through it.
     */
    fun eventMap(): Map<String, Any> {
        return eventMap
    }

    fun getEvent(): String? {
        return eventMap["Eventname"] as String?
    }

    fun getPropertiesAsBundle(): Bundle {
        val bundle = Bundle()
        for ((key, value) in eventMap) {
            toBundle(bundle, key, value)
        }
        return bundle
    }

    fun send() {
        // The first call creates the composite tracker, which builds both backends.
        val tracker: Tracker? = Tracker.getTracker()
        if (tracker != null) {
            tracker.sendEvent(this)
        }
    }

    fun  sendOnDemandEvent() {
        if (!Statics.canSendOnDemandEvents) {
            return
        }
        val tracker: Tracker? = Tracker.getTracker()
        if (tracker != null) {
            tracker.sendEvent(this)
        }
    }

    fun setContext(context: String): Insight {
        eventMap["context"] = context
        return this
    }

    fun setEvent(eventId: String): Insight {
        eventMap["Eventname"] = eventId
        return this
    }

    fun setInstallType(installType: String): Insight {
        eventMap["installType"] = installType
        return this
    }

    /**
     * The value must be a type that toBundle handles, or it is left out of the Firebase bundle.
     */
    fun setKeyValue(key: String, value: Any): Insight {
        eventMap[key] = value
        return this
    }

    fun setLaunchType(quit: String): Insight {
        eventMap["LaunchType"] = quit
        return this
    }

    fun setReferrerURI(uri: String): Insight {
        eventMap["uri"] = uri
        return this
    }

    fun setType(type: String): Insight {
        eventMap["type"] = type
        return this
    }

    /**
     * Translate value to data type supported by android Bundle.
     */
     private fun toBundle(data: Bundle, key: String, value: Any?) {
        // Checks run in order, so a value matching several types takes the first branch. Unmatched
        // types such as Float or Short are logged and left out; for example, 1.5f under "score"
        // produces no entry.
        if (value is String) {
            data.putString(key, value)
        } else if (value is Int) {
            data.putInt(key, value)
        } else if (value is Long) {
            data.putLong(key, value)
        } else if (value is Double) {
            data.putDouble(key, value)
        } else if (value is Boolean) {
            data.putBoolean(key, value)
        } else if (value is Parcelable) {
            data.putParcelable(key, value)
        } else if (value is List<*>) {
            data.putParcelable(key,
                    toBundle(value as List<Pair<String, Any>>))
        } else {
            Timber.w("Unparcelable key, value: $key, $value")
            AppLogUtilities.logE("Insights - Unparcelable key - $key and value $value")
        }
    }

    private fun toBundle(properties: List<Pair<String, Any>>): Bundle {
        val data = Bundle()
        for (value in properties) {
            val firstObj = value.first
            val secondObj = value.second
            // Recurses through the single-value overload, so pairs that hold lists nest further.
            toBundle(data, firstObj, secondObj)
        }
        return data
    }

    companion object {
        var versionName: String? = null
    }
}
