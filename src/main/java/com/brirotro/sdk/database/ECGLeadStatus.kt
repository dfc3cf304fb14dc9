/*
 * Describes one lead status reading: case number, status flag, timestamp and patch id. All fields
 * are nullable, and Gson names match the property names.
 */
package com.brirotro.sdk.database

import com.google.gson.annotations.SerializedName

data class ECGLeadStatus(
    @SerializedName("caseNumber")
    var caseNumber: String? = null,
    @SerializedName("status")
    var status: Boolean?= null,
    @SerializedName("timeStamp")
    var timeStamp: Long?= null,
    @SerializedName("patchId")
    var patchId: String?= null


)
