/*
 * Holds a room name and identity; both are nullable and can be reassigned.
 */
package com.brinerio.models

data class AccessTokenRequest
(
    var roomName: String?,
    var identity: String?
)
