/*
 * Groups a nullable list of ReportsByCaseNumber with integer count and pages totals.
 */
package com.brinerio.models

data class VigoReports (

    val reports:List<ReportsByCaseNumber>?,
    val count:Int,
    val pages:Int

)
