/*
 * Requests a bulk lead status by publishing BulkLeadStatus on RxBus, but only when an active case
 * is stored, that case is in its monitoring stage and a device is connected. The finally block
 * always calls scheduleDbDataWork, so the next run is booked whether the request was sent, skipped
 * or threw.
 */
package com.brinerio.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.models.BulkLeadStatus
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brirotro.sdk.device.DeviceConnectionManager
import com.brirotro.sdk.scheduler.DbDataWorkScheduler

import timber.log.Timber

class BulkLeadStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val logTag = BulkLeadStatusWorker::class.java.simpleName
    override fun doWork(): Result {
        return try {
            val activeCase = SharedPrefs.get(AppKeys.ACTIVE_CASE)
            // All three conditions must hold; the log in the else branch says no active case even
            // when only the stage or the connection is missing.
            if (activeCase != null && CaseUtils.activeCaseIsInMonitoringStage() && DeviceConnectionManager.getConnectedDevice() != null) {
                RxBus.publish(BulkLeadStatus())
            } else {
                Timber.d("$logTag No active case found, DB worker is ignored")
                AppLogUtilities.logI("$logTag No active case found, DB worker is ignored")
            }
            Result.success()
        } catch (exception: Exception) {
            Timber.d("$logTag Exception in fetching data from database $exception")
            AppLogUtilities.logE("$logTag Exception in fetching data from database ${exception.localizedMessage} and ${exception.printStackTrace()}")
            // An exception is logged and still reported as success, so WorkManager does not retry
            // and the finally block alone books the next run.
            Result.success()
        } finally {
            Timber.d("$logTag Scheduling scheduleDbDataWork on fetchData completion")
            AppLogUtilities.logD("$logTag Scheduling scheduleDbDataWork on fetchData completion")
            DbDataWorkScheduler.scheduleDbDataWork()
        }
    }
}
