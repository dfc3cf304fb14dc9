/*
 * Holds a Long range; the constructor takes end before start positionally.
 */
package com.brinerio.models

data class IntermittentReportRequest(
    val end: Long,
    val start: Long
)
