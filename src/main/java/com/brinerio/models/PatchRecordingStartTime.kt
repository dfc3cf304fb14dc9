/*
 * Pairs a patch id with a recording length in minutes and a start time string.
 */
package com.brinerio.models

data class PatchRecordingStartTime(
    var patchId: String,
    var recordingTimeInMins: Int,
    var startTime: String
)
