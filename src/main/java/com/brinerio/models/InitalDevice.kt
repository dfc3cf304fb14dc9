/*
 * Describes a device with mutable fields and tells its patch type from its name.
 */
package com.brinerio.models

data class InitalDevice(
    var id: String,
    var name: String,
    var priority: Int,
    var monitoringDuration: MonitoringDuration
){
    /**
     * Case-sensitive substring test, so a name holding both tags passes both checks.
     */
    fun isVV200Patch(): Boolean {
        return name.contains("VV200")
    }
    fun isVV330Patch(): Boolean {
        return name.contains("VV330")
    }
}
