package com.brirotro.sdk.scheduling

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.control.Statics
import com.brinerio.workers.LeadHealthWorker
import java.util.concurrent.TimeUnit

object LeadHealthScheduler {

    private const val workName = "com.brinerio.workers.LeadHealthWorker"

    /**
     * Runs the lead health worker once after 15 minutes, replacing a pending run.
     */
    fun scheduleLeadHealthWork() {
        // The 15-minute delay is fixed here and is not read from Remote Config.
        val request = OneTimeWorkRequest.Builder(LeadHealthWorker::class.java)
            .setInitialDelay(15, TimeUnit.MINUTES)
            .build()
        // REPLACE keeps one pending run, and each call restarts the 15 minutes.
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Cancels a pending lead health run.
     */
    fun cancelLeadHealthWork() {
        // Only the run queued under this unique name is cancelled.
        WorkManager.getInstance(Statics.APP.applicationContext).cancelUniqueWork(workName)
    }
}
