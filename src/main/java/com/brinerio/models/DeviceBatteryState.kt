/*
 * Describes a battery reading as a value, its value type and a bar count, optionally tied to a
 * patch id.
 */
package com.brinerio.models

data class DeviceBatteryState(
    var name: String,
    var patchId: String?,
    var valueType: String,
    var value: Int,
    var totalBars: Int
)
