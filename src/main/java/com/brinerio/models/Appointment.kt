/*
 * Collects one appointment's data in read-only fields, nesting other model types and keeping times
 * and status as plain strings.
 */
package com.brinerio.models

/**
 * No field is nullable or has a default, so every value must be supplied at construction.
 */
data class Appointment(
    val amount: Amount,
    val business: Business,
    val callEndTime: String,
    val callStartTime: String,
    val case: CaseX,
    val consultationFee: String,
    val createdAt: String,
    val createdBy: String,
    val customer: CustomerX,
    val description: String,
    val doctor: DoctorData,
    val history: List<History>,
    val id: String,
    val payment: Payment,
    val feedback: VideoFeedback,
    val platformPartner: String,
    val status: String,
    val totalDuration: TotalDuration,
    val updatedAt: String,
    val location: String,
    val locationProvided: Boolean
)
