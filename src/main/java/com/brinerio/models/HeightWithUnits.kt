/*
 * Nullable value and display units, both defaulting to null; Gson maps JSON keys value and
 * displayUnits.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

data class HeightWithUnits(

        @SerializedName("value")
        var value: String? = null,

        @SerializedName("displayUnits")
        var displayUnits: String? = null

)
