/*
 * Holds a relation label with first and last names and a patient string.
 */
package com.brinerio.models

data class Relation(
    var relation: String,
    var firstName: String,
    var lastName: String,
    var patient: String
)
