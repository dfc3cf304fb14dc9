/*
 * Reads the active case, the recent past case and the customer record from SharedPrefs and turns
 * them into stage flags, identifiers and monitoring times for display. Each active-case method
 * reads AppKeys.ACTIVE_CASE again on every call, so results follow whatever was last saved there,
 * and nothing is cached in this class. The time methods walk a history list in order, take the
 * first stage entry whose name matches and then the first status entry inside it, and return its
 * createdAt either raw or formatted through TimeUtils. When no case is saved or no entry matches,
 * they return 0, null, an empty string or a dashed placeholder.
 */
package com.brinerio.utils

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.ActiveCaseHistory
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.Status
import timber.log.Timber
import java.util.concurrent.TimeUnit

class CaseUtils {

    /**
     * Every member sits in the companion, so callers use CaseUtils.method() without an instance,
     * and the class keeps no state of its own.
     */
    companion object {
        /**
         * Prefixes the debug log messages written when a status time is found.
         */
        private val TAG = CaseUtils::class.java.simpleName

        /**
         * Like the three checks below, this compares the saved stage with the enum's value
         * ignoring letter case, and answers false when no active case is saved.
         */
        fun activeCaseIsInCompletedStage() : Boolean {
            val activeCase : CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase != null && activeCase.stage.equals(ActiveCaseStage.COMPLETED.value, true)
        }

        fun activeCaseIsInDataSyncStage() : Boolean {
            val activeCase : CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase != null && activeCase.stage.equals(ActiveCaseStage.DATASYNC.value, true)
        }

        fun activeCaseIsInLiveStreamingStage(): Boolean {
            val activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase != null && activeCase.stage.equals(ActiveCaseStage.LIVESTREAMING.value, true)
        }

        fun activeCaseIsInMonitoringStage() : Boolean {
            val activeCase : CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase != null && activeCase.stage.equals(ActiveCaseStage.MONITORING.value, true)
        }

        /**
         * Whether pairing is allowed comes from the matched stage's own canPairToDevice, not from
         * a list kept here.
         */
        fun canPair() : Boolean {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            // The stage is looked up by its value (case-sensitive, unlike the stage checks above);
            // an unknown value cannot pair.
            return  activeCase != null && ActiveCaseStage.values().firstOrNull { it.value == activeCase.stage }?.canPairToDevice() == true
        }

        /**
         * Returns an empty string when no active case is saved.
         */
        fun getActiveCaseId() : String {
            val activeCase : CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return if (activeCase != null) activeCase.id!! else ""
        }

        /**
         * Returns an empty string when no case is saved or the case has no number;
         * getActiveCaseStage below follows the same rule.
         */
        fun getActiveCaseNumber() : String {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase?.caseNumber?:""
        }

        fun getActiveCaseStage() : String {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            return activeCase?.stage?: ""
        }

        /**
         * Returns 0 when no case is saved; otherwise it returns the millisecond value held in the
         * case's totalDuration.
         */
        fun getCaseDurationInMillis() : Long {
            val activeCase :     CaseInititaliseResponse = SharedPrefs.get(AppKeys.ACTIVE_CASE)?: return 0
            return activeCase.totalDuration.durationInMillis
        }

        // Time at which the recent past case entered its completed stage (ongoing, or any status for manual cases).
        private fun getCompletionTime() : Long? {
            val caseDetails: CaseDetails?= SharedPrefs.get(AppKeys.RECENT_PAST_CASE)
            if (caseDetails != null) {
                val ids: List<ActiveCaseHistory?>? = caseDetails.history
                // Entries are read in list order, and the first COMPLETED entry that holds a
                // qualifying status wins.
                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(ids)) {
                    for (data in ids!!) {
                        // History stages are matched against the enum name, while the active-case
                        // checks above use the enum value.
                        if (data!!.stage.equals(ActiveCaseStage.COMPLETED.name, ignoreCase = true)) {
                            for (statusHistory in data.statusHistory!!) {
                                // For a MANUAL case the entry's own status is not checked, so the
                                // first status under COMPLETED is taken; any other case needs an
                                // ONGOING entry.
                                if (caseDetails.status
                                        .equals(Status.MANUAL.name, ignoreCase = true) || statusHistory.status.equals(
                                        Status.ONGOING.name, ignoreCase = true
                                    )
                                ) {
                                    Timber.d("$TAG started time ")
                                    return statusHistory.createdAt
                                }
                            }
                        }
                    }
                }
            }
            // A null result covers three cases: no recent past case, an empty history, or no
            // qualifying entry. validateRecentPastCase treats any of them as not recent.
            return null
        }

        /**
         * The caller supplies the history, and both stage and status must match the enum names
         * exactly; the ONGOING entry's createdAt is passed to TimeUtils.convertStringToTime.
         */
        fun getMonitoringCompletionTimeForDisplay(history: List<ActiveCaseHistory?>) : String {
            for (data in history) {
                if (data!!.stage.equals(ActiveCaseStage.COMPLETED.name, ignoreCase = false)) {
                    for (statusHistory in data.statusHistory!!) {
                        if (statusHistory.status.equals(Status.ONGOING.name, ignoreCase = false)) {
                            return TimeUtils.convertStringToTime(statusHistory.createdAt)
                        }
                    }
                }
            }
            // Returns an empty string when no COMPLETED entry has an ONGOING status.
            return ""
        }

        /**
         * Works out when monitoring ends. It takes the first STARTED or ONGOING status time under
         * a DATASYNC, LIVESTREAMING or COMPLETED history entry and adds the monitoring period from
         * DeviceUtils.
         */
        fun getMonitoringEndTimeForDisplay() : String {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            if (activeCase != null){
                val historyList: List<ActiveCaseHistory?>? = activeCase.history
                // Only the three post-monitoring stages are looked at; any other stage, MONITORING
                // included, gets the placeholder.
                if (activeCase.isInDataSYNCStage() || activeCase.isInCompletedStage() || activeCase.isInLiveStreamingStage()) {
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(historyList)) {
                        for (data in historyList!!) {
                            if (getStageIfDataSyncCompletedLiveStreaming(data!!)) {
                                for (statusData in data.statusHistory!!) {
                                    if (statusData.status.equals(
                                            Status.STARTED.name, ignoreCase = false
                                        ) || statusData.status.equals(
                                            Status.ONGOING.name, ignoreCase
                                            = false
                                        )
                                    ) {
                                        Timber.d("$TAG started time ")
                                        // For example, a createdAt of 1,000,000 ms and a period of
                                        // 60 minutes add 3,600,000 ms, giving 4,600,000 ms, which
                                        // is then formatted as day, short month name and year.
                                        return TimeUtils.convertMillisToStringDate(
                                            statusData.createdAt +
                                                    TimeUnit.MINUTES.toMillis(
                                                        DeviceUtils.vV330MonitoringPeriodInMin.toLong()
                                                    ),
                                            "dd/MMM/yyyy"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "--/--/----"
        }

        /**
         * Uses the same search and period offset as getMonitoringEndTimeForDisplay(), but shows
         * hour and minute with AM or PM. An entry created at 9:15 AM with a 60-minute period shows
         * 10:15 AM.
         */
        fun getMonitoringEndTimeIn12hrForDisplay() : String {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            if (activeCase != null){
                val historyList: List<ActiveCaseHistory?>? = activeCase.history
                if (activeCase.isInDataSYNCStage() || activeCase.isInCompletedStage() || activeCase.isInLiveStreamingStage()) {
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(historyList)) {
                        for (data in historyList!!) {
                            if (getStageIfDataSyncCompletedLiveStreaming(data!!)) {
                                for (statusData in data.statusHistory!!) {
                                    if (statusData.status.equals(
                                            Status.STARTED.name, ignoreCase = false
                                        )
                                        || statusData.status.equals(
                                            Status.ONGOING.name, ignoreCase = false
                                        )
                                    ) {
                                        Timber.d("$TAG started time ")
                                        return TimeUtils.convertMillisToStringDate(
                                            statusData.createdAt +
                                                    TimeUnit.MINUTES.toMillis(
                                                        DeviceUtils.vV330MonitoringPeriodInMin.toLong()
                                                    ), "h:mm a"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This time-only variant uses a shorter placeholder than the date variant.
            return "---"
        }


        /**
         * True only when the stage exactly matches the enum name of DATASYNC, LIVESTREAMING or
         * COMPLETED, so a lower-case stage string does not count.
         */
        private fun getStageIfDataSyncCompletedLiveStreaming(history : ActiveCaseHistory) : Boolean {
            return  (history.stage.equals(
                ActiveCaseStage.DATASYNC.name, ignoreCase = false
            )  || history.stage.equals(ActiveCaseStage.LIVESTREAMING.name,ignoreCase = false ) ||
                    history.stage.equals(ActiveCaseStage.COMPLETED.name, ignoreCase = false))
        }




        /**
         * Returns the raw createdAt of the first STARTED status under a MONITORING entry, with no
         * monitoring period added, or 0 when there is none.
         */
        fun getMonitoringEndTimeForDisplay(history : List<ActiveCaseHistory?>) : Long {
            for (data in history) {
                if (data!!.stage.equals(ActiveCaseStage.MONITORING.name, ignoreCase = false)) {
                    for (statusHistory in data.statusHistory!!) {
                        if (statusHistory.status.equals(Status.STARTED.name, ignoreCase = false)) {
                            return statusHistory.createdAt
                        }
                    }
                }
            }
            return 0
        }

        /**
         * Gives a value only while the saved case reports the monitoring stage. It then returns
         * the first STARTED time under a MONITORING history entry, and 0 in every other case.
         */
        fun getMonitoringStartTime() : Long {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            if (activeCase != null){
                val historyList: List<ActiveCaseHistory?>? = activeCase.history
                if (activeCase.isInMonitoringStage()) {
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(historyList)) {
                        for (data in historyList!!) {
                            if (data!!.stage.equals(
                                    ActiveCaseStage.MONITORING.name, ignoreCase = false
                                )
                            ) {
                                for (statusHistory in data.statusHistory!!) {
                                    if (statusHistory.status.equals(
                                            Status.STARTED.name, ignoreCase = false
                                        )
                                    ) {
                                        Timber.d("$TAG started time ")
                                        return statusHistory.createdAt
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return  0
        }

        /**
         * Does the same lookup as the list-taking getMonitoringEndTimeForDisplay but formats the
         * time as h:mm a. It still falls back to the date-shaped placeholder.
         */
        fun getMonitoringStartTime12hrFormatForDisplay(history : List<ActiveCaseHistory?>) : String{
            for (data in history) {
                if (data!!.stage.equals(ActiveCaseStage.MONITORING.name, ignoreCase = false)) {
                    for (statusHistory in data.statusHistory!!) {
                        if (statusHistory.status.equals(Status.STARTED.name, ignoreCase = false)) {
                            return  TimeUtils.convertMillisToStringDate(statusHistory.createdAt , "h:mm a")
                        }
                    }
                }
            }
            return  "--/--/----"
        }

        /**
         * Does the same MONITORING/STARTED lookup as above but formats the time as dd/MMM/yyyy.
         */
        fun getMonitoringStartTimeForDisplay(history : List<ActiveCaseHistory?>) : String{
            for (data in history) {
                if (data!!.stage.equals(ActiveCaseStage.MONITORING.name, ignoreCase = false)) {
                    for (statusHistory in data.statusHistory!!) {
                        if (statusHistory.status.equals(Status.STARTED.name, ignoreCase = false)) {
                            return TimeUtils.convertMillisToStringDate(
                                statusHistory.createdAt, "dd/MMM/yyyy")

                        }
                    }
                }
            }
            return "--/--/----"
        }

        /**
         * Reports the first STARTED or ONGOING time under a DATASYNC, LIVESTREAMING or COMPLETED
         * entry, not the MONITORING entry's STARTED time that getMonitoringStartTime uses. It
         * shares its search with getMonitoringEndTimeForDisplay() but adds no period.
         */
        fun getMonitoringStartTimeForDisplay() : String{
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            if (activeCase != null){
                val historyList: List<ActiveCaseHistory?>? = activeCase.history
                if (activeCase.isInDataSYNCStage() || activeCase.isInCompletedStage() || activeCase.isInLiveStreamingStage()) {
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(historyList)) {
                        for (data in historyList!!) {
                            if (getStageIfDataSyncCompletedLiveStreaming(data!!)) {
                                for (statusData in data.statusHistory!!) {
                                    if (statusData.status.equals(
                                            Status.STARTED.name, ignoreCase = false
                                        )
                                        || statusData.status.equals(
                                            Status.ONGOING.name, ignoreCase = false
                                        )
                                    ) {
                                        Timber.d("$TAG started time ")

                                        return TimeUtils.convertMillisToStringDate(
                                            statusData.createdAt, "dd/MMM/yyyy"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "--/--/----"
        }

        /**
         * Same as getMonitoringStartTimeForDisplay() but formats the time as h:mm a, and it keeps
         * the date-shaped placeholder.
         */
        fun getMonitoringStartTimeIn12hrForDisplay() : String {
            val activeCase: CaseInititaliseResponse?= SharedPrefs.get(AppKeys.ACTIVE_CASE)
            if (activeCase != null){
                val historyList: List<ActiveCaseHistory?>? = activeCase.history
                if (activeCase.isInDataSYNCStage() || activeCase.isInCompletedStage() || activeCase.isInLiveStreamingStage()) {
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(historyList)) {
                        for (data in historyList!!) {
                            if (getStageIfDataSyncCompletedLiveStreaming(data!!)) {
                                for (statusData in data.statusHistory!!) {
                                    if (statusData.status.equals(
                                            Status.STARTED.name, ignoreCase = false
                                        )
                                        || statusData.status.equals(
                                            Status.ONGOING.name, ignoreCase = false
                                        )
                                    ) {
                                        Timber.d("$TAG started time ")
                                        return TimeUtils.convertMillisToStringDate(
                                            statusData.createdAt, "h:mm a"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "--/--/----"
        }


        // True when the recent past case was completed no more than 12 hours ago.
        fun validateRecentPastCase() : Boolean {
            // The current time is read before the lookup. A null completion time makes the elvis
            // branch return false at once.
            val currentTime = System.currentTimeMillis()
            val completionTime  = getCompletionTime()
            val timeDifferenceInHours = completionTime?.let { (currentTime - it) } ?: return false
            // The result of TimeUtils.convertMillisToHours is cut to an Int before the comparison,
            // so a result of 12 passes and 13 fails.
            return TimeUtils.convertMillisToHours(timeDifferenceInHours).toInt() <= 12

        }

        /**
         * Reads CUSTOMER_INFO rather than the case, and returns an empty string when no customer
         * or patientId is saved.
         */
        fun getPatientId() : String {
            val customer : Customer? = SharedPrefs.get(AppKeys.CUSTOMER_INFO)
            return customer?.patientId?: ""
        }

    }
}
