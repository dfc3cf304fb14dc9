/*
 * Wraps one Patient, which pairs an _id with its list of Relation entries.
 */
package com.brinerio.models

data class Patients(
    var patient: Patient
) {
    class Patient(
        var _id: String,
        var relations: List<Relation>
    )
}
