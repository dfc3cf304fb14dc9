package com.brirotro.sdk.scheduler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.control.Statics
import com.brinerio.utils.RemoteConfig
import com.brinerio.workers.BatteryStatusWorker
import java.util.concurrent.TimeUnit

object BatteryStatusScheduler {

    private const val workName = "com.brinerio.workers.BatteryStatusWorker"

    /**
     * Runs the battery worker once after the Remote Config battery duration (minutes; 15 while
     * Remote Config has no value for it, which it reads as 0), replacing a pending run.
     */
    fun scheduleNext() {
        // takeIf turns 0 or a negative value into 15, as does a null RemoteConfig instance. For
        // example, 30 runs the worker 30 minutes out.
        val request = OneTimeWorkRequest.Builder(BatteryStatusWorker::class.java)
            .setInitialDelay(RemoteConfig.getInstance()?.getLong(RemoteConfig.BATTERY_STATUS_MONITOR_DURATION)?.takeIf { it > 0 } ?: 15, TimeUnit.MINUTES)
            .build()
        // REPLACE keeps one pending run, and each call pushes it back by the full delay.
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
