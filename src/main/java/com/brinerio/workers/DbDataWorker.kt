/*
 * Runs one pass of a self-rescheduling polling loop under WorkManager. When an active case is
 * stored and the SDK reports a connected device, it records the current time as the last refresh
 * and calls EcgDataSyncTask.fetchData. Any Exception from that pass is caught and logged. The
 * finally block then asks WorkScheduler to queue the next run, so each run plans its own
 * successor.
 */
package com.brinerio.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.device.DeviceConnectionManager
import com.brirotro.sdk.scheduling.WorkScheduler
import com.brinerio.database.EcgDataSyncTask
import timber.log.Timber
import java.util.Date

class DbDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val logTag = DbDataWorker::class.java.simpleName
    override fun doWork(): Result {
        Timber.d("$logTag doWork triggered")
        AppLogUtilities.logD("$logTag doWork triggered")

        try {
            try {

                // Fetching is skipped unless there is both an active case and a patch connected to the
                // SDK. The reschedule below still runs, so polling keeps going until both
                // exist.
                if (SharedPrefs.get(AppKeys.ACTIVE_CASE) != null && DeviceConnectionManager.getConnectedDevice() != null) {
                    // The refresh time is stored in the shared DeviceUtils field before fetchData
                    // runs, so it is set even when the fetch then throws.
                    val schedularDateTime = Date().toString()
                    DeviceUtils.lastDataSchedularRefreshTime = schedularDateTime

                    EcgDataSyncTask.fetchData()

                } else {
                    Timber.d("$logTag No active case found, DB worker is ignored")
                    AppLogUtilities.logI("$logTag No active case found, DB worker is ignored")
                }
            } catch (e: Exception) {
                Timber.d("$logTag Exception in fetching data from database $e")
                AppLogUtilities.logI("$logTag Exception in fetching data from database ${e.localizedMessage.toString()} and ${e.printStackTrace()}")
            }

        } finally {
            Timber.d("$logTag Scheduling scheduleDbDataWork on fetchData completion")
            AppLogUtilities.logI("$logTag Scheduling scheduleDbDataWork on fetchData completion")
            // This also runs when something other than an Exception escapes the inner catch. The
            // chain of runs therefore continues in that case too, and the throwable still
            // propagates afterwards.
            WorkScheduler.scheduleDbDataWork(applicationContext)
        }

        // Success is returned after a caught exception as well; the next attempt comes from the
        // reschedule above, not from a WorkManager retry.
        return Result.success()
    }
}
