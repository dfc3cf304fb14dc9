/*
 * Pairs a device ID with a forceStop flag for a device replacement.
 */
package com.brinerio.models

data class ReplaceDevice(
    var deviceId: String,
    var forceStop: Boolean
)
