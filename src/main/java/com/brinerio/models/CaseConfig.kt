/*
 * Mutable holder whose fields are all nullable, including an optional list of nested report-time
 * entries.
 */
package com.brinerio.models

data class CaseConfig(
    var totalNumberOfReports: Int?,
    var _id: String?,
    var serviceType: String?,
    var mobileConfig: String?,
    var reportGenerationTimes: List<ReportGenerationTime>?,
    var createdAt: String?,
    var updatedAt: String?,
    var _v: Int?
) {

    /**
     * Plain class, so instances compare by reference.
     */
    class ReportGenerationTime(
        var _id: String?,
        var reportNumber: Int?
    )
}
