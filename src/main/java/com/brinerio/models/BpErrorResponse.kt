/*
 * Gson maps the vital, status and statusMessage keys here; vital starts as BpVital() rather than
 * null.
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

data class BpErrorResponse(
    @SerializedName("vital")
    var vital: BpVital? = BpVital(),
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("statusMessage")
    var statusMessage: String? = null
)
