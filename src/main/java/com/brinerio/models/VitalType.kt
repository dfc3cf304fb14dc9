/*
 * Holds an immutable pair of code and type strings for one vital.
 */
package com.brinerio.models

data class VitalType(
    val code: String,
    val type: String
)
