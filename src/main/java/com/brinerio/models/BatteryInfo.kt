/*
 * Battery levels for the phone and each device; any level may be null.
 */
package com.brinerio.models

data class BatteryInfo (
    var phoneBattery: Int?,
    var patchBattery: Int?,
    var oximeterBattery: Int?,
    var vv330Battery: Int?,
    var vv200Battery: Int?,
)
