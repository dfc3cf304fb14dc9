/*
 * Groups a feedback description, a list of VideoFeedbackOption entries and an integer rating.
 */
package com.brinerio.models

data class VideoFeedback(
    val description: String,
    val videoFeedbackOptions: List<VideoFeedbackOption>,
    val rating: Int
)
