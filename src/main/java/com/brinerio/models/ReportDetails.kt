/*
 * Holds one report's case, status, vitals, evaluation window and an optional file. It also builds
 * display date and time strings for the window's start and end using TimeUtils.
 */
package com.brinerio.models

import android.text.TextUtils
import com.brinerio.utils.TimeUtils
import java.io.File

data class ReportDetails(
    val cardiologs: Cardiolog,
    val caseNumber: String,
    val ecgStatus: String,
    val evaluated: Evaluated,
    val id: String,
    val patchId: String,
    val status: String,
    val timeStamp: Long,
    val vital: ReportVital,

    var file: File?
) {
    /**
     * Recomputed on each access. It gives an empty string when evaluated.from converts to empty
     * text, and otherwise gives the TimeUtils report date.
     */
    val formattedStartDate: String
        get() = if (!TextUtils.isEmpty(evaluated.from.toString()))
            TimeUtils.convertLongToReportDate(evaluated.from) else ""

    val formattedStartTime: String
        get() = if (!TextUtils.isEmpty(evaluated.from.toString()))
            TimeUtils.convertLongToReportTime(evaluated.from) else ""

    /**
     * The end getters apply the same empty-text check to evaluated.to.
     */
    val formattedEndDate: String
        get() = if (!TextUtils.isEmpty(evaluated.to.toString()))
            TimeUtils.convertLongToReportDate(evaluated.to) else ""

    val formattedEndTime: String
        get() = if (!TextUtils.isEmpty(evaluated.to.toString()))
            TimeUtils.convertLongToReportTime(evaluated.to) else ""
}
