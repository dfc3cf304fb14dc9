/*
 * Holds two mutable Long settings, a worker delay and a batch size.
 */
package com.brinerio.models

data class IngestionConfigParams(
    var workerDelay : Long,
    var batchSize : Long
)
