/*
 * Bundles a case number's reports and doctor; @Keep shields it from code shrinking.
 */
package com.brinerio.models

import androidx.annotation.Keep
import com.velvinex.life.home.menu.CaseReport

@Keep
data class ReportsByCaseNumber(
    val caseNumber: String,
    val caseReports: List<CaseReport>,
    val doctor: Doctor
)
