package com.brinerio.models

/**
 * One FAQ entry: a question and its answer.
 */
data class QuesAndAns(
    val question: String?,
    val answer: String?
)
