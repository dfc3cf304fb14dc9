/*
 * Wraps a list of per-device battery states as one value.
 */
package com.brinerio.models

data class BatteryState(
    var devices: List<DeviceBatteryState>
)
