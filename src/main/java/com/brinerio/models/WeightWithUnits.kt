/*
 * Gson-mapped weight, holding a value and its display units as nullable strings.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

data class WeightWithUnits (
        @SerializedName("value")
        var value: String?=null,

        @SerializedName("displayUnits")
        var displayUnits: String? = null

)
