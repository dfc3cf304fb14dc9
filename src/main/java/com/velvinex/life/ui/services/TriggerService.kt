package com.velvinex.life.ui.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.Statics
import com.brirotro.sdk.api3.DeviceSource
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Foreground service that keeps the device pipeline running while the app is in the background:
 * it wires the ECG device manager to the event bus (EcgDeviceManager.init3) and reports when it
 * is destroyed.
 */
@AndroidEntryPoint
class TriggerService : Hilt_TriggerService() {

    @Inject
    lateinit var deviceApi: DeviceSource

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, buildNotification())
        Statics.ecgDeviceManager()?.init3(applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    override fun onDestroy() {
        EventsUtils.sendTriggerServiceKilledStatus()
        super.onDestroy()
    }

    private fun buildNotification() = run {
        val label = applicationInfo.loadLabel(packageManager)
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
        private const val NOTIFICATION_ID = 1
    }
}
