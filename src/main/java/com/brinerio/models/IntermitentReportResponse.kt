/*
 * Wraps a single immutable id string for an intermittent report.
 */
package com.brinerio.models

data class IntermitentReportResponse(
    val id: String
)
