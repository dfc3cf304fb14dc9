/*
 * Immutable phone contact, kept as separate country code and number strings.
 */
package com.brinerio.models

data class PatientCommunicationContact(val countryCode: String, val number: String)
