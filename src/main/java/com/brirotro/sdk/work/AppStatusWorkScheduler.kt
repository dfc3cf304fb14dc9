/*
 * Queues a single delayed status worker, but only while a case can be paired. It uses one unique
 * work name with REPLACE, so each call restarts the 15-minute delay instead of adding another run.
 */
package com.brirotro.sdk.work

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.velvinex.life.work.AppStatusWorker
import com.brinerio.control.Statics
import com.brinerio.utils.CaseUtils
import timber.log.Timber
import java.util.concurrent.TimeUnit

object AppStatusWorkScheduler  {

    private const val workName = "com.velvinex.dx.AppStatusWorker"

    /**
     * Holds the most recently built request; it is set only when pairing is possible.
     */
    private lateinit var onetimeWorkerForAppStatus: OneTimeWorkRequest

    /**
     * Schedules a one-time app status work to run after 15 minutes, replacing any pending one,
     * when a case can be paired
     */
    fun scheduleAppStatusWork() {
        Timber.v("#AppStatusWork")
        // When pairing is not possible, nothing is enqueued and any previously queued work stays
        // as it is.
        if (CaseUtils.canPair()) {
            onetimeWorkerForAppStatus =
                OneTimeWorkRequest.Builder(AppStatusWorker::class.java)
                    .setInitialDelay(15, TimeUnit.MINUTES)
                    .build()

            // REPLACE cancels any pending work under this name before enqueueing, so at most one
            // run is outstanding.
            WorkManager.getInstance(Statics.APP.applicationContext)
                .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, onetimeWorkerForAppStatus)
        } else {
            Timber.w("No Case Is in monitoring")
        }

    }

}
