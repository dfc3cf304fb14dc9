/*
 * Carries the data sent to start a case: patient uhid, doctor, nurse, platform partner, condition,
 * layout occupancy, diagnosis, business and creator.
 */
package com.brinerio.models

data class CaseInitialiseRequest(
    val caseId: String?,
    val uhid: String,
    val careTaker: CareTaker?,
    val doctor: Doctor,
    val nurseId: String,
    val platformPartner: String,
    val condition: ConditionItem,
    val layoutOccupancy: LayoutOccupancy,
    val diagnosis: String,
    val business: BusinessCaseInit,
    val createdBy: NurseDetails
)
