/*
 * Immutable country code and number pair, compared by value.
 */
package com.brinerio.models

data class Mobile(
    val countryCode: String,
    val number: String
)
