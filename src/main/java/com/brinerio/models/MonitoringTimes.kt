/*
 * Holds a Gson-mapped, Serializable time of day and renders it as display text.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only hour and min have defaults, so ampm must always be passed, even as null.
 */
data class MonitoringTimes (

        @SerializedName("hour")
        var hour: String? = null,

        @SerializedName("min")
        var min: Int? = null,

        @SerializedName("ampm")
        var ampm: String?

) : Serializable {

    /**
     * Pads the minute to two digits: hour "9", min 5, ampm "AM" gives "9:05 AM".
     */
    val timeString: String
        get() {
            val mm = (min ?: 0).toString()
            var min_ = mm
            // A null min is read as zero.
            if ((min ?: 0) < 10)
                min_ = "0$mm"
            return "$hour:$min_ $ampm"
        }
}
