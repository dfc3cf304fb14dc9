/*
 * Holds a list of case activity event masters as one immutable value.
 */
package com.brinerio.models

data class ActivityMasterData(
    val caseActivityEventMasters: List<CaseActivityEventMaster>
)
