/*
 * Describes a diagnosis whose id and description are optional.
 */
package com.brinerio.models

data class Diagnosis(
    val id: String?,
    val name: String,
    val description: String?
) {
    /**
     * Compares by name alone, so differing ids or descriptions still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        val diagnosisModule = other as? Diagnosis ?: return false
        return diagnosisModule.name == name
    }

    override fun hashCode(): Int = name.hashCode()
}
