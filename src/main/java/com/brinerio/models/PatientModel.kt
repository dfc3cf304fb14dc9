/*
 * Holds a patient's profile fields. Every field is nullable, so a record can carry only some of
 * them.
 */
package com.brinerio.models

data class PatientModel(
    var firstName: String?,
    var lastName: String?,
    var mobileDeviceInfo: MobileDeviceInfo?,
    val mobile: Mobile?,
    var fcmId: String?,
    var patientId: String?,
    var uhid: String?,
    var gender: String?,
    var dob: String?,
    var height: HeightData?,
    var weight: String?,
) {
    /**
     * Builds a record with only device info, fcmId and patientId set. Every other field starts as
     * null, including the read-only mobile.
     */
    constructor(mobileDeviceInfo: MobileDeviceInfo, fcmId: String, patientId: String) : this(
        null,
        null,
        mobileDeviceInfo,
        null,
        fcmId, patientId,
        null, null, null, null, null
    )
}
