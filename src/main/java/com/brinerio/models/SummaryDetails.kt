/*
 * Holds a list of Summary entries with count and pages integers, all as read-only vals.
 */
package com.brinerio.models

data class SummaryDetails(
    val summarys: List<Summary>,
    val count: Int,
    val pages: Int,
) {
    data class Summary(
        val ecg: SummaryVitalDetails,
        val symptoms: SummaryVitalDetails,
        val vitals: SummaryVitalDetails,
        val timeStamp: Long
    )

    /**
     * One type serves the ecg, symptoms and vitals fields alike: an Int score plus a String
     * status.
     */
    data class SummaryVitalDetails(
        val score: Int,
        val status: String
    )
}
