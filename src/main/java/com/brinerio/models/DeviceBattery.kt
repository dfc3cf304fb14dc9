/*
 * Carries one battery reading as a whole-number percentage, compared by value.
 */
package com.brinerio.models

data class DeviceBattery(
    val deviceBatteryPercent: Int
)
