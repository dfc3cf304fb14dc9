/*
 * Immutable holder for a doctor's registration number, biography, names, mobile, patient-contact
 * details and speciality.
 */
package com.brinerio.models

data class DoctorData(
    val MCIRegNumber: String,
    val bioData: String,
    val firstName: String,
    val lastName: String,
    val mobile: Mobile,
    val patientCommunicationContact: PatientCommunicationContact,
    val speciality: String
)
