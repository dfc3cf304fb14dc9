/*
 * Both fields are nullable, so either the sequence or device id may be absent.
 */
package com.brinerio.models

data class LastSequence(
    val lastGeneratedSequence: Int?,
    val deviceId : String?
)
