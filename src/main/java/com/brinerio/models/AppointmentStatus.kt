/*
 * Holds an appointment's id, whether it has expired, and a message.
 */
package com.brinerio.models

data class AppointmentStatus(
    val id: String,
    val isExpired: Boolean,
    val message: String,
)
