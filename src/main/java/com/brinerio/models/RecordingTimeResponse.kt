/*
 * Wraps the single message string of a recording-time response, and message can be reassigned
 * after construction.
 */
package com.brinerio.models

data class RecordingTimeResponse(
    var message: String
)
