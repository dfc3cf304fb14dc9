/*
 * Pairs a currency string with a whole-number value; generated equality compares both fields.
 */
package com.brinerio.models

data class Amount(
    val currency: String,
    val value: Int
)
