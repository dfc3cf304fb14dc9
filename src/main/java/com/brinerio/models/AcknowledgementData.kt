/*
 * Wraps a single non-null code string in a read-only data class.
 */
package com.brinerio.models

data class AcknowledgementData
(
    val code : String
)
