/*
 * Describes one monitoring case and derives display strings from its history and total duration.
 * Start, completion and end times each come from a CaseUtils helper over history. The two end-time
 * getters add the case duration to that helper's result, so totalDuration must be set before they
 * are read.
 */
package com.brinerio.models

import android.text.TextUtils
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.TimeUtils
import java.util.Date

data class CaseDetails(
    var id: String?,
    var stage: String?,
    var plan: Plan?,
    var vitals: List<Vital>?,
    var totalDuration: TotalDuration?,
    var caseNumber: String?,
    var devices: List<Device>?,
    var status: String?,
    var customerTemp: Customer?,
    var doctor: TreatingDoctor?,
    var isActive: Boolean?,
    var feedback: Feedback?,
    var analysis: Analysis?,
    var validatedDevice: Device?,
    var liveStreamingStartTime:Date?,
    var listType: Int?,
    var isSelected: Boolean,
    val condition: ConditionItem,
    var symptomCheckerInstance: SymptomCheckerInstance?,
    val history: List<ActiveCaseHistory>
) {


    /**
     * Valid only when history yields a non-empty completion time; recomputed on every call.
     */
    fun isValidCase() = !TextUtils.isEmpty(monitoringCompletionTime)

    /**
     * The match is case-sensitive, and a null stage gives false.
     */
    fun isInCompletedStage() = stage.equals(ActiveCaseStage.COMPLETED.name, ignoreCase = false)

    /**
     * Throws NullPointerException when totalDuration is null.
     */
    val caseDurationInMillis: Long
        get() = totalDuration!!.durationInMillis

    val monitoringStartTime: String
        get() = CaseUtils.getMonitoringStartTimeForDisplay(history)


    /**
     * For example, a duration of 86400000 ms moves the formatted date one day past the history end
     * time.
     */
    val monitoringEndTime: String
        get() = TimeUtils.convertMillisToStringDate(
            CaseUtils.getMonitoringEndTimeForDisplay(history) + caseDurationInMillis,
            "dd/MMM/yyyy"
        )

    /**
     * Same sum as monitoringEndTime, formatted as hour and minute with AM/PM.
     */
    val monitoringEndTime12hFormat: String
        get() = TimeUtils.convertMillisToStringDate(
            CaseUtils.getMonitoringEndTimeForDisplay(history) + caseDurationInMillis,
            "h:mm a"
        )

    val monitoringCompletionTime: String
        get() = CaseUtils.getMonitoringCompletionTimeForDisplay(history)

    val monitoringStartTimeIn12hr: String
        get() = CaseUtils.getMonitoringStartTime12hrFormatForDisplay(history)

}
