/*
 * Records one history entry: a Long creation time, a stage, a status and its status history list.
 */
package com.brinerio.models

data class ActiveCaseHistory(
    val createdAt: Long,
    val stage: String,
    val status: String,
    val statusHistory: List<StatusHistory>
)
