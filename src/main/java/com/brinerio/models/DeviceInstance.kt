/*
 * Immutable record tying a device ID and patch ID to a MonitoringFrequencyOld value.
 */
package com.brinerio.models

data class DeviceInstance(val id: String, val patchId: String, val monitoringPeriod: MonitoringFrequencyOld)
