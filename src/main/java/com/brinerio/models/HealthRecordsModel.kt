/*
 * Groups health records with a Height object and a weight held as text.
 */
package com.brinerio.models

data class HealthRecordsModel(
        val healthRecords: List<HealthRecord>,
        val height: Height,
        val weight: String
)
