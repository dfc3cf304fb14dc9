/*
 * Immutable record pairing string id, name and code values.
 */
package com.brinerio.models

data class BodySystemModel(
    val id: String,
    val name: String,
    val code: String
)
