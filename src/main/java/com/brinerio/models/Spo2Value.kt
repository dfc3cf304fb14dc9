/*
 * One SpO2 reading: an integer value paired with its Long timestamp.
 */
package com.brinerio.models

data class Spo2Value(
    val timeStamp:Long,
    val value: Int,
)
