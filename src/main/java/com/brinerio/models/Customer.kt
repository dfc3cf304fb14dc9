/*
 * Holds one customer's profile, device, body measurements and health records in mutable fields,
 * with helpers for the display name and profile completeness.
 */
package com.brinerio.models

data class Customer(
    var id: String,
    var mobile: Mobile,
    var patientId: String?,
    var mobileDeviceInfo: MobileDeviceInfo,
    var role: String,
    var firstName: String,
    var lastName: String,
    var age: Int?,
    var gender: String?,
    var dob: String?,
    var email: String,
    var profileCompleteness: String,
    var picture: String?,
    var weightWithUnits: WeightWithUnits,
    var heightWithUnits: HeightWithUnits,
    var healthRecords : List<HealthRecord>
) {
    /**
     * Recomputed on every read from the current first and last names, joined by one space.
     */
    val customerNameToDisplay: String
        get() = "${firstName} ${lastName}"

    /**
     * True only when both gender and dob are non-null; age is not checked.
     */
    fun areDobAndGenderFilled() : Boolean{
        return (gender != null && dob != null)     }
}
