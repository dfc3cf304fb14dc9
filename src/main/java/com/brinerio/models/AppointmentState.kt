/*
 * Wraps a single AppointmentStatus value in an immutable data class with generated equality.
 */
package com.brinerio.models

data class AppointmentState(
    val appointmentStatus: AppointmentStatus
)
