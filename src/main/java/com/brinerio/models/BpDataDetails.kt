package com.brinerio.models

/**
 * average is typed Any, so callers must cast before using it.
 */
data class BpDataDetails(
    val average: Any,
    val count: Int,
    val data: List<BpVitalDetails>,
    val pages: Int,
    val recentTimeStamp: String
)
