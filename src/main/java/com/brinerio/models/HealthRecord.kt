/*
 * One health entry pairing an id and text with a list of answers.
 */
package com.brinerio.models

data class HealthRecord(
    val id: String,
    val answer: List<String>,
    val text: String
)
