/*
 * Schedules and cancels one delayed run of ActiveCaseUpdateWorker through WorkManager. Both calls
 * use the same unique work name, so a new schedule replaces whatever run is still pending.
 */
package com.brirotro.sdk.scheduler

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinerio.control.Statics
import com.brinerio.workers.ActiveCaseUpdateWorker
import java.util.concurrent.TimeUnit

object ActiveCaseUpdateScheduler {

    /**
     * schedule and cancel must share this name; if they differ, cancel no longer reaches the
     * queued run.
     */
    private const val workName = "com.brinerio.workers.ActiveCaseUpdateWorker"

    /**
     * Runs the active case worker once after delayMillis, replacing a pending run.
     */
    fun schedule(context: Context, delayMillis: Long) {
        val request = OneTimeWorkRequest.Builder(ActiveCaseUpdateWorker::class.java)
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel() {
        // Uses the application context from Statics, so callers can cancel without passing a
        // context.
        WorkManager.getInstance(Statics.APP.applicationContext).cancelUniqueWork(workName)
    }
}
