package com.brirotro.sdk.casestatus

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.control.Statics
import com.brinerio.utils.RemoteConfig
import com.brinerio.work.CaseStatusEventWorker
import java.util.concurrent.TimeUnit

object CaseStatusEventScheduler {

    /**
     * A fixed unique name: all calls share one slot of work.
     */
    private const val workName = "com.brinerio.work.CaseStatusEventWorker"

    /**
     * Runs the case status event worker once after the Remote Config case status duration (minutes; 15 while
     * Remote Config has no value for it, which it reads as 0), replacing a pending run.
     */
    fun scheduleNext() {
        val request = OneTimeWorkRequest.Builder(CaseStatusEventWorker::class.java)
            .setInitialDelay(RemoteConfig.getInstance()?.getLong(RemoteConfig.CASE_STATUS_EVENT_DURATION)?.takeIf { it > 0 } ?: 15, TimeUnit.MINUTES)
            .build()
        // REPLACE cancels a pending run and starts a fresh delay. Calling again before the run
        // fires therefore postpones it.
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
