/*
 * Groups four immutable feedback fields; the integer rating has no range check.
 */
package com.brinerio.models

data class LatestFeedback(
    val comment: String,
    val customerCaseId: String,
    val feedbackName: String,
    val rating: Int
)
