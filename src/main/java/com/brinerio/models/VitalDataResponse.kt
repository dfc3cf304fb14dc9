/*
 * Holds exactly one non-null VitalDetails per key: ECG, HR, BP, TEMP, SPO2, RR and ATEMP.
 */
package com.brinerio.models

data class VitalDataResponse(
    val ECG : VitalDetails,
    val HR : VitalDetails,
    val BP : VitalDetails,
    val TEMP : VitalDetails,
    val SPO2 : VitalDetails,
    val RR : VitalDetails,
    val ATEMP : VitalDetails
)
