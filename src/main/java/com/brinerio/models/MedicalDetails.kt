/*
 * Immutable grouping of Doctor, Diagnosis, and floor, ward and department strings.
 */
package com.brinerio.models

data class MedicalDetails(
    val doctor: Doctor,
    val diagnosis: Diagnosis,
    val floor: String,
    val ward: String,
    val department: String
)
