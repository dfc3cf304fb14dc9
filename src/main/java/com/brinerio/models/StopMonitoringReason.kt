/*
 * Data class holding one mutable reason string, compared by value.
 */
package com.brinerio.models

data class StopMonitoringReason(
    var reason: String,
)
