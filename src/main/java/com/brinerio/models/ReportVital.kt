/*
 * Immutable pairing of a vital's code with its name, compared by value.
 */
package com.brinerio.models

data class ReportVital(
    val code: String,
    val name: String
)
