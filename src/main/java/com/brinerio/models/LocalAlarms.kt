/*
 * Pairs required Vitals with optional Settings and a required updatedBy string.
 */
package com.brinerio.models

data class LocalAlarms(
    var vitals: Vitals,
    var settings: Settings?,
    var updatedBy: String
)
