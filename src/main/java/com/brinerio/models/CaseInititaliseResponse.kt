/*
 * Holds a case as returned after initialisation, with its stage kept as a plain string that the
 * four helper methods test against ActiveCaseStage constant names.
 */
package com.brinerio.models

/**
 * Only id is nullable here, and the lists typed Any carry no element type.
 */
data class CaseInititaliseResponse(
    val assessmentAnswered: Boolean,
    val assessmentRecords: List<Any>,
    val business: Business,
    val careTaker: List<Any>,
    val caseNumber: String,
    val createdAt: String,
    val customer: Customer,
    val doctor: Doctor,
    val id: String?,
    val isActive: Boolean,
    val layoutOccupancy: LayoutOccupancy,
    val medicalRecords: MedicalRecords,
    val platformPartner: String,
    val stage: String,
    val condition: ConditionItem,
    val status: String,
    val uhid: String,
    val symptomCheckerInstance: SymptomCheckerInstance,
    val totalDuration: TotalDuration,
    val diagnosis: String,
    val vitals: List<Any>,
    val history: List<ActiveCaseHistory>
) {
    public fun isInCompletedStage(): Boolean {
        // The false argument makes the match case-sensitive, so a stage of "completed" does not
        // match the constant name COMPLETED.
        return stage.equals(ActiveCaseStage.COMPLETED.name,false)
    }
    public fun isInDataSYNCStage(): Boolean {
        return stage.equals(ActiveCaseStage.DATASYNC.name,false)
    }
    public fun isInLiveStreamingStage(): Boolean {
        return stage.equals(ActiveCaseStage.LIVESTREAMING.name,false)
    }
    public fun isInMonitoringStage(): Boolean {
        return stage.equals(ActiveCaseStage.MONITORING.name,false)
    }

}
