/*
 * One status entry: a status string stamped with a Long creation time.
 */
package com.brinerio.models

data class StatusHistory(
    val createdAt : Long,
    val status: String
)
