package zenmenia.devicestats.library.base

import android.content.Context
import android.os.Build

/**
 * The phone's maker and model, read from [Build].
 */
class BasicDeviceStats(context: Context) {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL

    /**
     * A new object is built on every read and is never null, so an app version set on one is not
     * kept for the next read.
     */
    val basicDeviceInfo: BasicDeviceInfo?
        get() = BasicDeviceInfo(manufacturer, model)
}

/**
 * Maker, model and app version of the phone; serialised with Gson.
 */
class BasicDeviceInfo(val manufacturer: String, val model: String) {
    /**
     * Stays null until it is set. Gson leaves out null fields by default.
     */
    private var appVersion: String? = null

    fun setAppVersion(appVersion: String?) {
        this.appVersion = appVersion
    }
}
