/*
 * Immutable record of four required strings: customerCase, event, id, text.
 */
package com.brinerio.models

data class MarkActivityResponseItem(
    val customerCase: String,
    val event: String,
    val id: String,
    val text: String
)
