/*
 * Wraps a single non-null text value for one feedback option.
 */
package com.brinerio.models

data class VideoFeedbackOption(
    val text: String
)
