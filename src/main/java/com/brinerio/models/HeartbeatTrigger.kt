/*
 * Holds one mutable source string and no other state or behaviour.
 */
package com.brinerio.models

data class HeartbeatTrigger(
    var source: String
)
