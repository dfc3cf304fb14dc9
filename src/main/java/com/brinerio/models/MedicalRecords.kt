/*
 * Holds an untyped healthRecords list whose elements are Any, plus integer weight.
 */
package com.brinerio.models

data class MedicalRecords(
    val healthRecords: List<Any>,
    val weight: Int
)
