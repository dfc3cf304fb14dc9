/*
 * Immutable pair of a title and a type string.
 */
package com.brinerio.models

data class Option(
        val title: String,
        val type: String
)
