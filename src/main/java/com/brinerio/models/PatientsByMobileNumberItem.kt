/*
 * Holds one patient record. Every field is non-null except activeCase.
 */
package com.brinerio.models

data class PatientsByMobileNumberItem(
    val dob: String,
    val firstName: String,
    val gender: String,
    val height: Height,
    val id: String,
    val lastName: String,
    val mobile: Mobile,
    val patientId: String,
    val uhid: List<Any>,
    val weight: Int,
    val activeCase: ActiveCase?
    ) {
    /**
     * Computed on every read by joining the two names with one space, so "X" and "Y" give "X Y".
     */
    val customerName: String
        get() = "$firstName $lastName"
}
