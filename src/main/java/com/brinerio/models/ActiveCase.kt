/*
 * Bundles one case's business, customer, doctor, records, condition, history, stage and status,
 * and derives whether it is in monitoring from the stage string.
 */
package com.brinerio.models

data class ActiveCase(
    val assessmentAnswered: Boolean,
    val assessmentRecords: List<Any>,
    val business: Business,
    val careTaker: List<Any>,
    val history: List<ActiveCaseHistory>,
    val caseNumber: String,
    val createdAt: String,
    val customer: Customer,
    val doctor: Doctor,
    val id: String?,
    val isActive: Boolean,
    val medicalRecords: MedicalRecords,
    val platformPartner: String,
    val stage: String,
    val condition: ConditionItem,
    val status: String,
    val symptomCheckerInstance: SymptomCheckerInstance,
    val totalDuration: TotalDuration,
    val diagnosis: String,
    val vitals: List<Any>
) {
    /**
     * This is true only when stage matches the enum constant's name exactly, case included; for
     * example "MONITORING" passes and "monitoring" fails.
     */
    val isInMonitoringStage: Boolean
        get() = stage.equals(ActiveCaseStage.MONITORING.name, ignoreCase = false)
}
