/*
 * Pairs a non-null identity with a non-null token, both read-only.
 */
package com.brinerio.models

data class AccessTokenResponse
(
    val identity: String,
    val token: String
)
