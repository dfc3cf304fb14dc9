/*
 * An immutable pairing of a case number with its id string.
 */
package com.brinerio.models

data class CustomerCase(
    val caseNumber: String,
    val id: String
)
