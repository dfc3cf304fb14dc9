/*
 * Immutable record of a case's patch, pending flag, string update times and VitalData.
 */
package com.brinerio.models

data class BpMeasureInstance(
    val caseNumber: String,
    val isPending: Boolean,
    val lastDataUpdate: String,
    val lastIngestedTime: String,
    val nextDataUpdate: String,
    val patchId: String,
    val vital: VitalData
)
