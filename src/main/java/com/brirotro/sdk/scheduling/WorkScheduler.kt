package com.brirotro.sdk.scheduling

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import android.content.Context
import com.brinerio.control.AppKeys
import com.brinerio.workers.DbDataWorker
import com.peel.prefs.SharedPrefs
import java.util.concurrent.TimeUnit

object WorkScheduler {

    private const val workName = "com.brinerio.workers.DbDataWorker"

    /**
     * Runs the DB data worker once after the stored ingestion worker delay (minutes; 15 while none is
     * stored), replacing a pending run.
     */
    fun scheduleDbDataWork(context: Context) {
        // With no stored ingestion configuration the delay is 15 minutes. A stored workerDelay is
        // used without a lower bound.
        val request = OneTimeWorkRequest.Builder(DbDataWorker::class.java)
            .setInitialDelay(SharedPrefs.get(AppKeys.INGESTION_CONFIGURATION_DETAILS)?.workerDelay ?: 15, TimeUnit.MINUTES)
            .build()
        // REPLACE keeps one pending run.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
