/*
 * Condition pairing a fixed id with a name that may be reassigned.
 */
package com.brinerio.models

data class Condition (
    val id: String,
    var name: String
)
