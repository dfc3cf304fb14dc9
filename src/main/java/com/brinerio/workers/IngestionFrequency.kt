package com.brinerio.workers

/**
 * Ingestion settings: the worker interval, the records sent per batch and the upload window, in
 * minutes. COMMON is the everyday rate, CRUCIAL the faster one used while the ECG screen is live.
 */
enum class IngestionFrequency(val interval: Long, val batchSize: Long, val windowFrequencyInMin: Long) {
    COMMON_FREQUENCY(15, 100, 15),
    CRUCIAL_FREQUENCY(1, 100, 1)
}
