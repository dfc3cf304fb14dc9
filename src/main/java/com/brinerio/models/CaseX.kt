/*
 * Case record tying a case number and id to its plan and vitals list.
 */
package com.brinerio.models

data class CaseX(
    val caseNumber: String,
    val id: String,
    val plan: Plan,
    val vitals: List<VitalX>
)
