/*
 * Pairs a Device with its battery percentage so that the reading travels with its device.
 */
package com.brinerio.models

data class DeviceBatteryStatus(
    val device: Device,
    val deviceBatteryPercent: Int
)
