package com.brirotro.sdk.scheduler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.control.Statics
import com.brinerio.utils.RemoteConfig
import com.brinerio.workers.BulkLeadStatusWorker
import java.util.concurrent.TimeUnit

object DbDataWorkScheduler {

    /**
     * This name differs from WorkScheduler's DbDataWorker name, so the two schedules never replace
     * each other.
     */
    private const val workName = "com.brinerio.workers.BulkLeadStatusWorker"

    /**
     * Runs the bulk lead status worker once after the Remote Config bulk lead duration (minutes; 15 while
     * Remote Config has no value for it, which it reads as 0), replacing a pending run.
     */
    fun scheduleDbDataWork() {
        // takeIf turns 0 or a negative value into 15, as does a null RemoteConfig instance.
        val request = OneTimeWorkRequest.Builder(BulkLeadStatusWorker::class.java)
            .setInitialDelay(RemoteConfig.getInstance()?.getLong(RemoteConfig.BULK_LEAD_STATUS_MONITOR_DURATION)?.takeIf { it > 0 } ?: 15, TimeUnit.MINUTES)
            .build()
        // REPLACE keeps one pending run, and each call restarts the full delay.
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }

    /** Cancels a pending bulk lead status run (StopBulkLeadEvent). */
    fun cancel() {
        // Only the run queued under this unique name is cancelled.
        WorkManager.getInstance(Statics.APP.applicationContext).cancelUniqueWork(workName)
    }
}
