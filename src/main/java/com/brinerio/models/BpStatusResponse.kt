/*
 * Gson-mapped status payload whose fields all default to null except vital, which starts as a new
 * BpVital().
 */
package com.brinerio.models

import com.google.gson.annotations.SerializedName

/**
 * timeStamp and expireTimeStamp are nullable Longs, unlike the string times in BpMeasureInstance.
 */
data class BpStatusResponse(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("caseNumber")
    var caseNumber: String? = null,
    @SerializedName("vital")
    var vital: BpVital? = BpVital(),
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("timeStamp")
    var timeStamp: Long? = null,
    @SerializedName("expireTimeStamp")
    var expireTimeStamp: Long? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("source")
    var source: String? = null
)
