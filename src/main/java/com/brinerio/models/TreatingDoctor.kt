/*
 * Holds a treating doctor's name and a contact number that may be null.
 */
package com.brinerio.models

data class TreatingDoctor(
    var name: String,
    var number: String?
)
