/*
 * Holds a loginId and password pair as immutable, non-null plain strings.
 */
package com.brinerio.models

data class UserModel(
    val loginId: String,
    val password: String
)
