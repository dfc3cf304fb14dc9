/*
 * Holds one vital's code, id, name, monitored flag and MonitoringFrequencyOld value, all
 * immutable.
 */
package com.brinerio.models

data class VitalX(
    val code: String,
    val id: String,
    val isMonitored: Boolean,
    val monitoringFrequency: MonitoringFrequencyOld,
    val name: String
)
