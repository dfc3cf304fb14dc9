/*
 * Holds a list of appointments together with count and pages integers.
 */
package com.brinerio.models

data class DoctorAppointmentData(
    val appointments: List<Appointment>,
    val count: Int,
    val pages: Int
)
