package com.brinerio.workers

/**
 * Worker settings stored as the ingestion configuration at launch: frequency is the worker delay
 * and interval the batch size (IngestionConfigParams order).
 */
enum class WorkerFrequency(val frequency: Long, val interval: Long) {
    /**
     * This follows COMMON ingestion, giving a 15-minute delay and a batch of 100.
     */
    COMMON_FREQUENCY(IngestionFrequency.COMMON_FREQUENCY.interval, IngestionFrequency.COMMON_FREQUENCY.batchSize)
}
