package com.velvinex.life.ui.models

import com.brirotro.sdk.constants.AppConstants

/**
 * The device models the app pairs (AppConstants.DeviceType names). The battery the patch reports is
 * a percentage; getBatteryPercentage keeps it within 0..100 for display.
 */
enum class DeviceModel(val modelName: String) {
    VV330(AppConstants.DeviceType.MODEL_VV330),
    VV200(AppConstants.DeviceType.MODEL_VV200),
    AX1(AppConstants.DeviceType.MODEL_1AX),
    O2MAX(AppConstants.DeviceType.MODEL_O2MAX),
    BP2A(AppConstants.DeviceType.MODEL_BP2A),
    BP(AppConstants.DeviceType.MODEL_BP),
    PULSE_OXIMETER(AppConstants.DeviceType.MODEL_PULSE_OXIMETER);

    /**
     * The reported value is clamped for display, e.g. 120 -> 100, -5 -> 0, 57 -> 57.
     */
    fun getBatteryPercentage(reported: Int): Int = reported.coerceIn(0, 100)

    companion object {
        /** The model of a device name, or null when the name is not one of the models. */
        fun fromName(name: String): DeviceModel? = values().firstOrNull { it.modelName.equals(name, ignoreCase = true) }
    }
}
