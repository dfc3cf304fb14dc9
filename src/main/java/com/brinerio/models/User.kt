/*
 * Immutable account record that combines business, contact, partner and role data.
 */
package com.brinerio.models

/**
 * Every field is non-nullable, the timestamps are kept as plain strings, and the businessPartners
 * elements are untyped Any values.
 */
data class User(
    val business: Business,
    val businessPartners: List<Any>,
    val createdAt: String,
    val email: String,
    val firstName: String,
    val id: String,
    val lastName: String,
    val mobile: Mobile,
    val patientCommunicationContact: PatientCommunicationContact,
    val platformPartner: String,
    val role: String,
    val speciality: String,
    val updatedAt: String,
    val vigoId: String
)
