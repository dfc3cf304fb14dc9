/*
 * Wraps the list of QuestionItem entries held in caseActivityEventMasters.
 */
package com.brinerio.models

data class MasterData(
    val caseActivityEventMasters: List<QuestionItem>
)
