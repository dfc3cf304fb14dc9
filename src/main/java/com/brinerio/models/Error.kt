/*
 * Holds an error as a numeric code paired with a message text.
 */
package com.brinerio.models

data class Error(
    val code: Int,
    val message: String,
)
