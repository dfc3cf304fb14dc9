package com.brirotro.sdk.work

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.velvinex.life.work.DeviceConnectionWorker
import com.brinerio.control.Statics
import timber.log.Timber
import java.util.concurrent.TimeUnit

object DeviceConnectionScheduler {

    private const val workName = "com.velvinex.life.work.DeviceConnectionWorker"

    private lateinit var onetimeWorkerForDeviceConnection: OneTimeWorkRequest

    /**
     * Schedules a one-time device connection work to run after 10 seconds,
     * unless such work is already running or enqueued
     */
    fun scheduleDeviceConnection() {
        onetimeWorkerForDeviceConnection =
            OneTimeWorkRequest.Builder(DeviceConnectionWorker::class.java)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .build()

        // Matching uses the work name as a tag.
        val statuses = WorkManager.getInstance().getWorkInfosByTag(workName)
        // get() blocks the calling thread until WorkManager answers. Any running or enqueued match
        // stops scheduling.
        for (status in statuses.get()) {
            if (status.state == WorkInfo.State.RUNNING || status.state == WorkInfo.State.ENQUEUED) {
                Timber.d("Not scheduling EcgPatchDataMonitor as it is already running")
                return
            }
        }
        // Other work under the tag is cancelled only now; REPLACE on the unique name then enqueues
        // the new work.
        WorkManager.getInstance().cancelAllWorkByTag(workName)
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, onetimeWorkerForDeviceConnection)
    }

}
