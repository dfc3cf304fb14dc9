/*
 * Holds a patient's profile as one Serializable data class: identity, contact details, birth date,
 * gender, height, weight, health records, relation and country code. Every field is nullable and
 * mutable. The secondary constructors all forward to the primary one and fill the fields they omit
 * with null. This lets callers build partial records, such as a new entry without an id, an update
 * of weight and records, or a short listing by name and relation.
 */
package com.brinerio.models

import java.io.Serializable
import java.util.Date

data class PatientDetails(
    var id: String?,
    var firstName: String?,
    var lastName: String?,
    var mobileNumber: String?,
    var email: String?,
    var dob: Date?,
    var gender: String?,
    var height: Height?,
    var weight: Double?,
    var healthRecords: HealthRecord?,
    var relation: String?,
    var countryCode: String?
) : Serializable {

    // The weight argument is passed through; healthRecords starts as null here.
    constructor(
        id: String?,
        firstName: String?,
        lastName: String?,
        mobileNumber: String?,
        email: String?,
        dob: Date?,
        gender: String?,
        height: Height?,
        weight: Double?,
        relation: String?,
        countryCode: String?
    ) : this(
        id, firstName, lastName, mobileNumber, email, dob,
        gender, height, weight, null, relation, countryCode
    )

    /**
     * Builds a record with no id yet, so it goes through the constructor above, and healthRecords
     * ends up null too.
     */
    constructor(
        firstName: String?,
        lastName: String?,
        mobileNumber: String?,
        email: String?,
        dob: Date?,
        gender: String?,
        height: Height?,
        weight: Double?,
        relation: String?,
        countryCode: String?
    ) : this(
        null, firstName, lastName, mobileNumber, email,
        dob, gender, height, weight, relation, countryCode
    )

    /**
     * Sets only weight and healthRecords; every other field is null.
     */
    constructor(weight: Double?, healthRecords: HealthRecord?) : this(
        null, null, null, null, null, null, null,
        null, weight, healthRecords, null, null
    )

    /**
     * Unlike the other short forms, weight is set to 0.0 rather than null, so equals and copy on
     * these records carry 0.0.
     */
    constructor(id: String?, firstName: String?, lastName: String?, relation: String?) : this(
        id, firstName, lastName, null, null, null,
        null, null, 0.0, null, relation, null
    )

    /**
     * Neither part is range-checked. Height is a plain class, not a data class, so PatientDetails
     * equality compares heights by reference.
     */
    class Height(
        var feet: Int?,
        var inches: Int?
    ) : Serializable
}
