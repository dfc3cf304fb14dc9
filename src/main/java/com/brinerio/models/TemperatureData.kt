/*
 * Mutable plain class of string readings; unlike data classes, equality is by identity.
 */
package com.brinerio.models

class TemperatureData(
    var batteryPercent: String, var rawTemperature: String,
    var displayTemperature: String, var fW: String,
    var temperatureStatus: String?, var recordedTime: String?
)
