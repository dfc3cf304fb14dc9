/*
 * Polls ECG data-sync progress in a loop. schedulePurgeWork enqueues a one-off EcgDataPurgeWorker
 * with a 10-second delay, and its doWork calls checkDataSyncState. That check ends the case sync
 * through CloudApi, starts a device data sync through RxBus, or schedules itself again. Callers
 * must set flashDataUploaded through setFlashDataUploaded, because both completion branches wait
 * for it.
 */
package com.brinerio.monitors

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.EcgEvents
import com.brinerio.events.RefreshTriggerServiceEvent
import com.brinerio.models.LastUpdatedVitals
import com.brinerio.models.StartDataSync
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.api.CloudApi
import com.brirotro.sdk.database.DaoProvider
import timber.log.Timber
import java.util.concurrent.TimeUnit

object EcgPatchDataMonitor {

    private var tag: String? = EcgPatchDataMonitor::class.java.simpleName
    private const val ECG_DATA_PURGE_WORKER: String = "com.brinerio.monitors.EcgDataPurgeWorker"
    /**
     * This is rebuilt on every schedulePurgeWork call; being lateinit, reading it before the first
     * call throws.
     */
    private lateinit var onetimeWorkerForAppStatus: OneTimeWorkRequest

    /**
     * It is held in memory only, so it starts false in each process, which keeps the flash-count
     * request going and blocks both completion branches.
     */
    private var flashDataUploaded: Boolean = false

    class EcgDataPurgeWorker(context: Context, params: WorkerParameters)
        : Worker(context,params) {

        /**
         * It always reports success, so whether polling continues depends only on
         * checkDataSyncState scheduling another run.
         */
        override fun doWork(): Result {
            checkDataSyncState()
            return Result.success()
        }
    }

    /**
     * Checks the ECG data sync progress and either sends the completion trigger
     * or schedules another check.
     */
    fun checkDataSyncState() {
        val dbSize = DaoProvider.ecgDataDao?.count
        // A null count means there is no DAO or no count; execution then continues, and null never
        // matches the zero check below.
        if (dbSize==null) {
            if (CaseUtils.activeCaseIsInDataSyncStage()) RxBus.publish(RefreshTriggerServiceEvent())
        }

        Timber.i("#EcgPatchDataMonitor DB size : %s", dbSize)
        AppLogUtilities.logI("#EcgPatchDataMonitor DB size : $dbSize")

        // Until flash data is marked uploaded, every check asks the connected device for its flash
        // count again.
        LastUpdatedVitals.INSTANCE.vv330Device?.let {
            if (!isFlashDataUploaded())
                RxBus.publish(EcgEvents(EcgEvents.GET_FLASH_COUNT, it))
        }

        AppLogUtilities.logD("$tag  flashDataUploaded $flashDataUploaded ,dbSize $dbSize, deviceStage ${DeviceUtils.isEcgDeviceInDataSync}")
        // With no active case stored, the check stops here without rescheduling, which ends the
        // polling loop.
        if (SharedPrefs.get(AppKeys.ACTIVE_CASE)==null) return

        // Only the first matching branch runs. For example, with flash uploaded, 0 rows left and
        // the case in data-sync, the cloud is notified and polling ends. With 5 rows left, the
        // last branch polls again in 10 seconds. If no branch matches, polling stops.
        when {
            flashDataUploaded && dbSize == 0L && CaseUtils.activeCaseIsInDataSyncStage() -> {
                AppLogUtilities.logD("$tag  sending case data-sync complete trigger")
                Timber.v("#EcgPatchDataMonitor sending case data-sync complete trigger")
                CloudApi.notifyCaseDataSyncComplete()
            }
            flashDataUploaded && DeviceUtils.isEcgDeviceInDataSync && CaseUtils.activeCaseIsInMonitoringStage() -> {
                AppLogUtilities.logD("$tag  sending case data-sync complete trigger")
                Timber.v("#EcgPatchDataMonitor sending device data-sync complete trigger")

                // This requires ecgDevice to be set while the device is in data sync; a null here
                // throws.
                val patchId = DeviceUtils.ecgDevice!!.instance.patchId
                RxBus.publish(StartDataSync(patchId))
                DeviceUtils.isReplaceDevice = false
            }
            (DeviceUtils.isEcgDeviceInDataSync || CaseUtils.activeCaseIsInDataSyncStage()) -> {
                AppLogUtilities.logD("$tag  scheduling another work")
                Timber.v("#EcgPatchDataMonitor scheduling another work")
                EventsUtils.sendInsightEvent("DataSyncWorkerTriggered")
                schedulePurgeWork()
            }
        }
    }

    fun setFlashDataUploaded(flag:Boolean){
        flashDataUploaded = flag
    }

    fun isFlashDataUploaded():Boolean{
        return flashDataUploaded
    }

    /**
     * Schedules a one-off [EcgDataPurgeWorker] run after 10 seconds unless one is already running or enqueued.
     */
    fun schedulePurgeWork() {
        Timber.v("#EcgPatchDataMonitor")
        AppLogUtilities.logI("#EcgPatchDataMonitor")
        // The 10-second initial delay is the interval between successive checks.
        onetimeWorkerForAppStatus = OneTimeWorkRequest.Builder(EcgDataPurgeWorker::class.java)
            .setInitialDelay(10, TimeUnit.SECONDS)
            .build()

        WorkManager.getInstance().apply {
            cancelAllWorkByTag(ECG_DATA_PURGE_WORKER)
            // get() blocks the calling thread until WorkManager returns the list.
            val workInfos = getWorkInfosByTag(ECG_DATA_PURGE_WORKER).get()
            for (workStatus in workInfos) {
                val running = workStatus.state == WorkInfo.State.RUNNING
                val enqueued = workStatus.state == WorkInfo.State.ENQUEUED
                // If there is matching work info and it's RUNNING or ENQUEUED
                // do nothing.
                if (running || enqueued) {
                    Timber.d("#EcgPatchDataMonitor Not scheduling as it is already running")
                    AppLogUtilities.logI("#EcgPatchDataMonitor Not scheduling as it is already running")
                    return
                }
            }
        }
        // With REPLACE under the unique name, any pending run with that name is dropped in favour
        // of this new request.
        WorkManager.getInstance(Statics.APP.applicationContext)
            .enqueueUniqueWork(ECG_DATA_PURGE_WORKER, ExistingWorkPolicy.REPLACE, onetimeWorkerForAppStatus)
    }
}
