/*
 * Carries one mutable processedAt string, compared by reference because it is not a data class.
 */
package com.brinerio.models

class MissingPacketProcessedTime(
    var processedAt: String
)
