/*
 * Mutable hardware details where all five fields have defaults (empty strings, battery 0), so the
 * class can be built without arguments.
 */
package com.brinerio.models

data class DeviceHardwareInfo(var patchId : String = "",
                              var fwVer: String = "",
                              var hwVer: String = "",
                              var battery: Int = 0,
                              var mac : String = "")
