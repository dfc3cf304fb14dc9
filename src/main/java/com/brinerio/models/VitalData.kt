/*
 * Immutable data holder pairing a vital's non-null code with its name.
 */
package com.brinerio.models

data class VitalData(
    val code : String,
    val name : String
)
