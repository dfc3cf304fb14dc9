/*
 * Serializable detail record joining a nested code/name Vital, status, value, timeStamp, an
 * Analysis and Float values.
 */
package com.brinerio.models

import java.io.Serializable

data class VitalDetails(
    val vital: Vital,
    val status: String,
    val value: Double,
    val timeStamp: Long,
    val analysis: Analysis,
    val values: List<Float>
) : Serializable {
    /**
     * Shadows com.brinerio.models.Vital inside this class, and both nested types must stay
     * Serializable or serializing VitalDetails fails.
     */
    data class Vital(val code: String, val name: String) : Serializable
    data class Analysis(val score: Int, val group: String, val ecgCondition: String) :
        Serializable
}
