/*
 * Holds a doctor's id, first and last name, and a Mobile value.
 */
package com.brinerio.models

data class Doctor(
    val firstName: String,
    val id: String,
    val lastName: String,
    val mobile: Mobile
)
