/*
 * Wraps a list of ReportDetails under a single data field.
 */
package com.brinerio.models

data class ReportsDetails(
    val data: List<ReportDetails>
)
