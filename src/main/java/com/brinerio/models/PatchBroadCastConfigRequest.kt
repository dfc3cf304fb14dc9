/*
 * Immutable patch request values; only the broadcast field may be null.
 */
package com.brinerio.models

data class PatchBroadCastConfigRequest(val broadCast: String?, val patchId: String, val patchStatus: Int,
    val timeStamp: String)
