/*
 * Holds a customer's profile read-only: age, birth date, names, gender, ids, role, a uhid list and
 * nested Mobile and MobileDeviceInfo values.
 */
package com.brinerio.models

data class UpdatedCustomer(
    val age: Int,
    val dob: String,
    val firstName: String,
    val gender: String,
    val id: String,
    val lastName: String,
    val mobile: Mobile,
    val mobileDeviceInfo: MobileDeviceInfo,
    val patientId: String,
    val role: String,
    val uhid: List<String>
)
