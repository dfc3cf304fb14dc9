/*
 * Holds one case report: case number, patch id, timestamp, and nullable cardiolog and evaluation
 * data.
 */
package com.velvinex.life.home.menu

import androidx.annotation.Keep
import com.brinerio.models.Cardiolog
import com.brinerio.models.Evaluated

@Keep
data class CaseReport(
    val cardiologs: Cardiolog?,
    val caseNumber: String,
    val evaluated: Evaluated?,
    val patchId: String,
    val timeStamp: Long
)
