/*
 * Holds a named layout with the list of values it can take.
 */
package com.brinerio.models

data class HospitalLayout (
    val layoutName: String,
    val layoutValues: List<String>
)
