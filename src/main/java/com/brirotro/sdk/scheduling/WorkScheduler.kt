package com.brirotro.sdk.scheduling

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import android.content.Context
import com.brinerio.workers.DbDataWorker
import java.util.concurrent.TimeUnit

object WorkScheduler {

    private const val workName = "com.brinerio.workers.DbDataWorker"

    /**
     * Runs the DB data worker once after 15 minutes, replacing a pending run.
     */
    fun scheduleDbDataWork(context: Context) {
        val request = OneTimeWorkRequest.Builder(DbDataWorker::class.java)
            .setInitialDelay(15, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
    }
}
