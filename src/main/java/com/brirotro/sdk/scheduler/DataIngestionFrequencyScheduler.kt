/*
 * Queues one delayed run of DataIngestionFrequencyStatusWorker under a fixed unique work name.
 * Each call replaces any run still pending, so the delay always counts from the most recent call.
 */
package com.brirotro.sdk.scheduler

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.workers.DataIngestionFrequencyStatusWorker
import com.brinerio.workers.IngestionFrequency
import java.util.concurrent.TimeUnit

object DataIngestionFrequencyScheduler {

    private const val workName = "com.brinerio.workers.DataIngestionFrequencyStatusWorker"

    /**
     * Restores the common ingestion frequency once the crucial window (its windowFrequencyInMin)
     * has passed, replacing a pending run.
     */
    fun schedule(context: Context) {
        val request = OneTimeWorkRequest.Builder(DataIngestionFrequencyStatusWorker::class.java)
            .setInitialDelay(IngestionFrequency.CRUCIAL_FREQUENCY.windowFrequencyInMin, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
