package com.brirotro.sdk.scheduling

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import android.content.Context
import com.brinerio.utils.RemoteConfig
import com.brinerio.workers.LeadStatusWorker
import java.util.concurrent.TimeUnit

object LeadStatusScheduler {

    private const val workName = "com.brinerio.workers.LeadStatusWorker"

    /**
     * Runs the lead status worker once after the Remote Config lead status duration (minutes; 15 while
     * Remote Config has no value for it, which it reads as 0), replacing a pending run.
     */
    fun scheduleLeadStatusWork(context: Context) {
        // takeIf turns 0 or a negative value into 15, as does a null RemoteConfig instance.
        val request = OneTimeWorkRequest.Builder(LeadStatusWorker::class.java)
            .setInitialDelay(RemoteConfig.getInstance()?.getLong(RemoteConfig.LEAD_STATUS_MONITOR_DURATION)?.takeIf { it > 0 } ?: 15, TimeUnit.MINUTES)
            .build()
        // REPLACE keeps one pending run, and each call restarts the full delay.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
