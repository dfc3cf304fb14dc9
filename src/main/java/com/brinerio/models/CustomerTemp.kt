/*
 * A minimal immutable record that carries only an id and a role.
 */
package com.brinerio.models

data class CustomerTemp(
    val id: String,
    val role: String
)
