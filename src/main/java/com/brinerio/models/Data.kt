/*
 * An immutable group of BpValue readings that share one timestamp string.
 */
package com.brinerio.models

data class Data(
    val timeStamp: String,
    val values: List<BpValue>
)
