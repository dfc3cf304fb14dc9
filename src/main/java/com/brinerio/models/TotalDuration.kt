/*
 * Pairs an Int duration with a unit name, converting it to milliseconds and display text.
 */
package com.brinerio.models

import android.text.TextUtils

data class TotalDuration(
    val duration: Int,
    val durationUnits: String
) : ConvertedDurationUnits() {


    /**
     * enumValueOf throws IllegalArgumentException for names matching no CaseDurationUnits
     * constant; check isTotalDurationAvailable first.
     */
    val durationInMillis: Long
        get() = enumValueOf<CaseDurationUnits>(durationUnits).getDurationInMillis(duration)

    /**
     * Whether [durationUnits] is set and [duration] is positive.
     */
    val isTotalDurationAvailable: Boolean
        get() = !TextUtils.isEmpty(durationUnits) && duration > 0

    fun getMonitoringDurationToDisplay(): String {
        // Named arguments select the inherited overload, so this does not recurse.
        return "$duration ${getMonitoringDurationToDisplay(value = duration, durationUnits = durationUnits)}"
    }

}
