/*
 * Resets the stored ingestion configuration to the common frequency's interval and batch size,
 * then sends an analytics event recording the reset.
 */
package com.brinerio.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.models.IngestionConfigParams

class DataIngestionFrequencyStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Overwrites whatever was stored under INGESTION_CONFIGURATION_DETAILS, so any other
        // frequency saved there is replaced on each run.
        SharedPrefs.put(AppKeys.INGESTION_CONFIGURATION_DETAILS, IngestionConfigParams(IngestionFrequency.COMMON_FREQUENCY.interval, IngestionFrequency.COMMON_FREQUENCY.batchSize))
        EventsUtils.sendDataIngestionTriggerTypeEvent("UpdateIngestionFrequencyToDefault", "none")
        return Result.success()
    }
}
