package com.brinerio.models

data class Diagnosis(
    val id: String?,
    val name: String,
    val description: String?
) {
    /**
     * Equality compares only name, so id and description never affect it.
     */
    override fun equals(other: Any?): Boolean {
        val diagnosisModule: Diagnosis = other as Diagnosis
        return diagnosisModule.name == name
    }
}
