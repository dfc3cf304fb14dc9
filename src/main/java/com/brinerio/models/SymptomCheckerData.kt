/*
 * Bundles an Analysis, a BodySystem list, a status string and a Long timeStamp, all read-only.
 */
package com.brinerio.models

data class SymptomCheckerData (
    val analysis: Analysis,
    val bodySystems: List<BodySystem>,
    val status: String,
    val timeStamp: Long
)
