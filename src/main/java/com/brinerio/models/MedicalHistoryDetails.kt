/*
 * Combines a HealthRecord list, a Height object and an integer weight.
 */
package com.brinerio.models

data class MedicalHistoryDetails(
    val healthRecords: List<HealthRecord>,
    val height: Height,
    val weight: Int
)
