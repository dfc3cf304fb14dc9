/*
 * Immutable record holding a nurse's id, names and source.
 */
package com.brinerio.models

data class NurseDetails(
    val id: String,
    val firstName: String,
    val lastName: String,
    val source: String
)
