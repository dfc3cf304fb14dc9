/*
 * Serializable set of integer limits for patch frequency, storage, battery, database sequence and
 * data retrieval.
 */
package com.brinerio.models

import java.io.Serializable

data class Config(

        val basePatchFrequency:Int,
        val minAvailableStorage:Int,
        val minBatteryPercentage:Int,
        val maxSequenceInDb :Int,
        val retrievalDurationInMinutes :Int,
        val retrievalFrequencyInMinutes :Int,
        val totalNumberOfPacketsPerRequest : Int

): Serializable
