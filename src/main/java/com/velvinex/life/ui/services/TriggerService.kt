package com.velvinex.life.ui.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.ScheduleBulkLeadEvent
import com.brinerio.events.StopBulkLeadEvent
import com.brinerio.models.BatteryState
import com.brinerio.models.BatteryStatusWork
import com.brinerio.models.BatteryTrigger
import com.brinerio.models.BulkLeadStatus
import com.brinerio.models.DeviceBatteryState
import com.brinerio.models.DeviceLeadStatus
import com.brinerio.models.StartAppStatusWork
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.DeviceSource
import com.brirotro.sdk.constants.AppConstants
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.DeviceLeadData
import com.brirotro.sdk.database.EcgLeadStatusConverter
import com.brirotro.sdk.scheduler.BatteryStatusScheduler
import com.brirotro.sdk.scheduler.DbDataWorkScheduler
import com.brirotro.sdk.scheduling.LeadStatusScheduler
import com.brirotro.sdk.work.AppStatusWorkScheduler
import com.brirotro.sdk.work.DeviceConnectionScheduler
import com.peel.prefs.SharedPrefs
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Foreground service that keeps the device pipeline running while the app is in the background:
 * it wires the ECG device manager to the event bus (EcgDeviceManager.init3) and reports when it
 * is destroyed. While it runs it starts the periodic work the screens and workers ask for on the
 * bus and the lead status work, uploads the stored lead log when the bulk lead worker asks for it,
 * and posts the lead status and the stored battery when their workers ask for them.
 */
@AndroidEntryPoint
class TriggerService : Hilt_TriggerService() {

    @Inject
    lateinit var deviceApi: DeviceSource

    private val subscriptions = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // The notification is posted before any other work, so the service is in the foreground
        // from its first step.
        startForeground(NOTIFICATION_ID, buildNotification())
        // When no ECG device manager exists, init3 is skipped.
        Statics.ecgDeviceManager()?.init3(applicationContext)
        DeviceConnectionScheduler.scheduleDeviceConnection()
        // All bus handlers are held in one CompositeDisposable and cleared in onDestroy, so none
        // runs for a destroyed service.
        subscriptions.addAll(
            RxBus.listen(StartAppStatusWork::class.java).subscribe { AppStatusWorkScheduler.scheduleAppStatusWork() },
            RxBus.listen(BatteryStatusWork::class.java).subscribe { BatteryStatusScheduler.scheduleNext() },
            RxBus.listen(ScheduleBulkLeadEvent::class.java).subscribe { DbDataWorkScheduler.scheduleDbDataWork() },
            RxBus.listen(StopBulkLeadEvent::class.java).subscribe { DbDataWorkScheduler.cancel() },
            RxBus.listen(BulkLeadStatus::class.java).subscribe { uploadLeadLog() },
            RxBus.listen(DeviceLeadStatus::class.java).subscribe { post { deviceApi.updateLeadStatus(it, activeCaseId()) } },
            RxBus.listen(BatteryTrigger::class.java).subscribe { uploadBatteryStatus() }
        )
        LeadStatusScheduler.scheduleLeadStatusWork(applicationContext)
    }

    /**
     * Throws when the active case has no id. Callers evaluate it inside a try, so the failure is
     * logged rather than crashing.
     */
    private fun activeCaseId() = SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!

    /** Runs one call to the patient server off the main thread; a failure is logged. */
    private fun post(call: suspend () -> Any) {
        // Calls in flight are cancelled with the service's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                call()
            } catch (e: Exception) {
                AppLogUtilities.logE("TriggerService call failed $e")
            }
        }
    }

    /** Posts the latest battery the app stored for each device (BATTERY_STATUS, in percent) to the active case. */
    private fun uploadBatteryStatus() {
        // A missing or empty stored map sends nothing.
        val stored = SharedPrefs.get(AppKeys.BATTERY_STATUS)?.values.orEmpty()
        if (stored.isEmpty()) return
        val devices = stored.map {
            // Each device is sent in percent with a maximum of 100, e.g. a stored 80 reads as 80
            // of 100.
            DeviceBatteryState(it.device.name.orEmpty(), it.device.instance.patchId, AppConstants.DisplayMode.PERCENTAGE, it.deviceBatteryPercent, 100)
        }
        post { deviceApi.updateBatteryState(BatteryState(devices), activeCaseId()) }
    }

    /** Posts the stored lead changes of the active case (patchLeadStatus); the sent rows are deleted once accepted. */
    private fun uploadLeadLog() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A missing DAO reads as no rows, which ends the upload.
                val rows = DaoProvider.leadStatusDao?.queryAll().orEmpty()
                if (rows.isEmpty()) return@launch
                val converter = EcgLeadStatusConverter()
                val entries = ArrayList(rows.map { DeviceLeadData(converter.deserialize(it.data)) })
                val response = deviceApi.submitDeviceRecords(entries, SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
                // Rows are deleted by their leadChangeTime only after the server accepts them. On
                // failure they stay for the next request.
                if (response.isSuccessful) DaoProvider.leadStatusDao?.deleteBatchByTime(rows.map { it.leadChangeTime }.toMutableList())
            } catch (e: Exception) {
                AppLogUtilities.logE("TriggerService lead log upload failed $e")
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY has the system recreate the service after killing it, with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // The bus handlers are cleared first, so none runs while the service is being torn down.
        subscriptions.clear()
        EventsUtils.sendTriggerServiceKilledStatus()
        super.onDestroy()
    }

    private fun buildNotification() = run {
        val label = applicationInfo.loadLabel(packageManager)
        // Channels exist only from Android O. Creating one that already exists does not duplicate
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW)
            )
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(label)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "TriggerService"
        /**
         * startForeground rejects an id of 0, so this must stay non-zero.
         */
        private const val NOTIFICATION_ID = 1
    }
}
