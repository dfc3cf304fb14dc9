/*
 * Groups one nullable setting per vital; BP alone uses VitalBPSetting rather than VitalSetting.
 */
package com.brinerio.models

data class Vitals(
    var HR:VitalSetting?,
    var SPO2:VitalSetting?,
    var RR:VitalSetting?,
    var TEMP:VitalSetting?,
    var ATEMP:VitalSetting?,
    var PULSE:VitalSetting?,
    var BP:VitalBPSetting?
)
