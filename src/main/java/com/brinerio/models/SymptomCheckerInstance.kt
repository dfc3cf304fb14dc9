/*
 * Immutable data-class record of progress counts, completion flags, a next question string and Int
 * timestamps, compared by value.
 */
package com.brinerio.models

data class SymptomCheckerInstance(
    val answered: Int,
    val count: Int,
    val customerCase: String,
    val cutoffTimeStamp: Int,
    val endTimeStamp: Int,
    val id: String,
    val isComplete: Boolean,
    val canAnswer: Boolean,
    val nextQuestion: String,
    val nextSchedule: Int,
    val startTimeStamp: Int,
    val totalQuestions: Int
)
