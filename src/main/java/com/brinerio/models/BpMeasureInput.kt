/*
 * Immutable pair of deviceId and patchId strings, both required non-null.
 */
package com.brinerio.models

data class BpMeasureInput(
    val deviceId: String,
    val patchId: String
)
