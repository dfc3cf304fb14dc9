/*
 * Gson-mapped periodicity as a Float with its units; each serialized name matches its property
 * name.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

data class MonitoringFrequency (


        @SerializedName("periodicity")
        var periodicity: Float,

        @SerializedName("periodicityUnits")
        var periodicityUnits: String
)
