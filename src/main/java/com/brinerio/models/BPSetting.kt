/*
 * Blood-pressure measuring settings, with Gson SerializedName keys matching each property name.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

/**
 * When the constructor is called from Kotlin, monitoringTimes defaults to an empty list; the
 * nullable fields must still be passed, possibly as null.
 */
data class BPSetting(
    @SerializedName("isMeasuringFrequencyOn")
    var isMeasuringFrequencyOn: Boolean,

    @SerializedName("measuringFrequency")
    var measuringFrequency: String?,

    @SerializedName("monitoringType")
    var monitoringType: String?,

    @SerializedName("monitoringTimes")
    var monitoringTimes: ArrayList<MonitoringTimes> = ArrayList(),

    @SerializedName("monitoringFrequency")
    var monitoringFrequency: MonitoringFrequencyOld?)
