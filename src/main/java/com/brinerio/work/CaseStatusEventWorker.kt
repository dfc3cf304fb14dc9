/*
 * Sends a case status analytics event each time WorkManager runs it, and reports a failed send as
 * its own event carrying the exception message. Whatever the outcome, the finally block books the
 * next run through CaseStatusEventScheduler only while the active case is in its monitoring or
 * data sync stage, so the chain ends once the case leaves both stages.
 */
package com.brinerio.work

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.brinerio.analytics.EventsUtils
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils

import timber.log.Timber

class CaseStatusEventWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Timber.v(" triggered")
        AppLogUtilities.logI("CaseStatusEventWorker - triggered")
        try {
            EventsUtils.sendCaseStatusEvent()
        } catch (e: Exception) {
            EventsUtils.sendEventWithData("caseStatusEventLogFailure", e.message)
            Timber.v("Exception while sending case status event")
            AppLogUtilities.logI("CaseStatusEventWorker - Exception while sending case status event ${e.localizedMessage} and ${e.printStackTrace()}")
        } finally {
            if (CaseUtils.activeCaseIsInMonitoringStage() || CaseUtils.activeCaseIsInDataSyncStage()) {
                com.brirotro.sdk.casestatus.CaseStatusEventScheduler.scheduleNext()
                Timber.v("Scheduling next case status event")
                AppLogUtilities.logI("CaseStatusEventWorker - Scheduling next case status event")
            } else {
                Timber.v("Failed to Schedule next case status event")
                AppLogUtilities.logI("CaseStatusEventWorker - Failed to Schedule next case status event")
            }
        }
        // Success is returned even when the send threw, so further runs come only from the
        // rescheduling above.
        return Result.success()
    }
}
