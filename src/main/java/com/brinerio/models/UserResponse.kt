/*
 * Pairs an access token string with the full User record it accompanies.
 */
package com.brinerio.models

data class UserResponse(
    val accessToken: String,
    val user: User
)
