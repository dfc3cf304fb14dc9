/*
 * Publishes DeviceLeadStatus(true) on RxBus on each run while an active case is stored and the ECG
 * device is in monitoring; otherwise it only logs. Exceptions from that check are caught and
 * logged. The finally block queues the next run through LeadStatusScheduler, so the worker keeps
 * itself going and returns success.
 */
package com.brinerio.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.models.DeviceLeadStatus
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.scheduling.LeadStatusScheduler
import timber.log.Timber

class LeadStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val logTag = LeadStatusWorker::class.java.simpleName
    override fun doWork(): Result {

        try {
            try {

                if (SharedPrefs.get(AppKeys.ACTIVE_CASE) != null && DeviceUtils.isEcgDeviceInMonitoring) {
                    // The value published here is always true; this worker reads no device lead
                    // state, so subscribers get the same status on every qualifying run.
                    RxBus.publish(DeviceLeadStatus(true))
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
            LeadStatusScheduler.scheduleLeadStatusWork(applicationContext)
        }

        return Result.success()
    }
}
