/*
 * Carries one user's registration or profile data as a data class whose fields are all nullable.
 * Each secondary constructor fills one subset of fields and passes null for the rest to the
 * primary constructor. The generated equals, hashCode, copy and toString cover all sixteen primary
 * properties. Only the first thirteen properties are mutable vars; the list and unit fields are
 * vals.
 */
package com.brinerio.models

import java.util.Date

/**
 * When the last three arguments are omitted, healthRecords gets a new empty list for each
 * instance, and both unit fields are null.
 */
data class RegisterUser(
    var idToken: String?,
    var mobileNumber: String?,
    var mobile: MobileNumber?,
    var fcmId: String?,
    var mobileDeviceInfo: MobileDeviceInfo?,
    var firstName: String?,
    var lastName: String?,
    var email: String?,
    var dob: Date?,
    var gender: String?,
    var relation: String?,
    var patientId: String?,
    var picture: String?,
    val healthRecords: MutableList<HealthRecord> = mutableListOf(),
    val weightWithUnits: WeightWithUnits? = null,
    val heightWithUnits: HeightWithUnits? = null
) {
    /**
     * Sets only name, email, date of birth and gender; every secondary constructor except the
     * health one leaves healthRecords empty.
     */
    constructor(firstName: String, lastName: String, email: String, dob: Date, gender: String?) : this(
        null,
        null,
        null,
        null,
        null,
        firstName,
        lastName,
        email,
        dob,
        gender,
        null,
        null,
        null,
    )

    /**
     * Sets the token, device and mobile fields, plus gender; the name, email and dob fields stay
     * null.
     */
    constructor(
        idToken: String?,
        mobileNumber: String?,
        mobile: MobileNumber?,
        fcmId: String?,
        mobileDeviceInfo: MobileDeviceInfo?,
        gender: String?
    ) : this(
        idToken,
        mobileNumber,
        mobile,
        fcmId,
        mobileDeviceInfo,
        null,
        null,
        null,
        null,
        gender,
        null,
        null,
        null
    )

    /**
     * The second argument goes to patientId, not mobileNumber, even though the primary
     * constructor's second slot is mobileNumber.
     */
    constructor(
        idToken: String?,
        patientId: String?,
        fcmId: String?,
        mobileDeviceInfo: MobileDeviceInfo?
    ) : this(
        idToken,
        null,
        null,
        fcmId,
        mobileDeviceInfo,
        null,
        null,
        null,
        null,
        null,
        null,
        patientId,
        null
    )

    /**
     * Same arity as the two four-argument constructors near it, so calls are resolved by argument
     * types; picture is the only nullable one here.
     */
    constructor(
        first_name: String,
        last_name: String,
        picture: String?,
        email: String
    ) : this(
        null,
        null,
        null,
        null,
        null,
        first_name,
        last_name,
        email,
        null,
        null,
        null,
        null,
        picture
    )

    constructor(
        firstName: String,
        lastName: String,
        email: String,
        mobile: MobileNumber?
    ) : this(
        null,
        null,
        mobile,
        null,
        null,
        firstName,
        lastName,
        email,
        null,
        null,
        null,
        null,
        null
    )

    constructor(
        firstName: String,
        lastName: String,
        email: String,
        dob: Date,
        gender: String?,
        mobile: MobileNumber?
    ) : this(
        null,
        null,
        mobile,
        null,
        null,
        firstName,
        lastName,
        email,
        dob,
        gender,
        null,
        null,
        null
    )

    /**
     * The only constructor that forwards healthRecords, weight and height, so the caller's list is
     * the one stored.
     */
    constructor(dob: Date, gender: String, healthRecords: MutableList<HealthRecord>, weight: WeightWithUnits,  height: HeightWithUnits) : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        dob,
        gender,
        null,
        null,
        null,
        healthRecords,
        weight,
        height
    )

    /**
     * Sets only fcmId and patientId; all other fields are null.
     */
    constructor(patientId: String?, fcmId: String?) : this(
        null,
        null,
        null,
        fcmId,
        null,
        null,
        null,
        null,
        null, null,
        null, patientId, null
    )

    constructor(dob: Date, gender: String) : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        dob, gender,
        null, null, null
    )
}
