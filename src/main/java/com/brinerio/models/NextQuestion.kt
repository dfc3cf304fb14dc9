/*
 * Immutable question payload holding its id, creation time, the question and its answer options.
 */
package com.brinerio.models

data class NextQuestion(
    val createdAt: String,
    val id: String,
    val options: List<SymptomOption>,
    val question: QuestionItem
)
