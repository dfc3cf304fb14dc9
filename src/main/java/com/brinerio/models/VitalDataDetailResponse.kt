/*
 * Wraps a VitalDetails list with average, recent, recentTimeStamp, count and pages values.
 */
package com.brinerio.models

data class VitalDataDetailResponse(
    val data: List<VitalDetails>, val average: Double, val recent: Double, val recentTimeStamp: Long, val count: Int, val pages: Int
)
