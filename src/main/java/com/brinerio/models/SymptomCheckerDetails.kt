/*
 * Wraps a list of SymptomCheckerData with count and pages integers, the same shape as
 * SummaryDetails.
 */
package com.brinerio.models

data class SymptomCheckerDetails (
    val SymptomCheckers: List<SymptomCheckerData>,
    val count: Int,
    val pages: Int
)
