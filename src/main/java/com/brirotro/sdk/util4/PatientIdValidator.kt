package com.brirotro.sdk.util4

/**
 * Tells a patient ID (letters and digits with at least one letter, e.g. "PT1001") from a mobile
 * number (digits only) in the login field.
 */
object PatientIdValidator {
    /**
     * "12345" fails for lack of a letter, "PT-1" fails on the hyphen, and an empty string always
     * fails.
     */
    fun isValid(id: String): Boolean =
        id.isNotEmpty() && id.all { it.isLetterOrDigit() } && id.any { it.isLetter() }
}
