/*
 * A mutable length of time, given as a Long count plus its unit as text.
 */
package com.brinerio.models

data class MonitoringDuration (

        var duration: Long,
        var durationUnits: String
)
