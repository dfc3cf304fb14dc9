/*
 * Immutable question record pairing a QuestionItem with its ordered options, root flag and Int
 * weightage.
 */
package com.brinerio.models

data class SymptomQuestion(
    val question: QuestionItem,
    val condition: String,
    val isRoot: Boolean,
    val weightage: Int,
    val options: List<SymptomOption>,
    val platformPartner: String,
    val id: String
)
