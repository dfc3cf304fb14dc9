package com.brinerio.workers

/**
 * Ingestion settings, stored as IngestionConfigParams(workerDelay in minutes, batch size). COMMON is the
 * everyday rate, read as (interval, batchSize); CRUCIAL the faster one used while the ECG screen is live,
 * read by EcgRenderingScreen as (batchSize, windowFrequencyInMin): a one-minute delay and batches of 100,
 * and DataIngestionFrequencyScheduler restores COMMON after its windowFrequencyInMin.
 */
enum class IngestionFrequency(val interval: Long, val batchSize: Long, val windowFrequencyInMin: Long) {
    COMMON_FREQUENCY(15, 100, 15),
    /**
     * The readers take batchSize and windowFrequencyInMin here, not interval, so changing the
     * argument order changes the live rate.
     */
    CRUCIAL_FREQUENCY(1, 1, 100)
}
