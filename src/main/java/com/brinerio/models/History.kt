/*
 * Holds a status together with createdAt and updatedAt, each kept as a string.
 */
package com.brinerio.models

data class History(
    val createdAt: String,
    val status: String,
    val updatedAt: String
)
