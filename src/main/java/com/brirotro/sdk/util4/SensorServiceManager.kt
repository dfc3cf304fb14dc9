package com.brirotro.sdk.util4

import android.content.Intent
import androidx.core.content.ContextCompat
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.EcgEvents
import com.velvinex.life.ui.services.TriggerService
import timber.log.Timber

/**
 * Starts and stops the foreground TriggerService that keeps the device pipeline running, for the
 * screens (BaseActivity's startSensorService/stopSensorService, the restart event).
 */
object SensorServiceManager {

    private var started = false

    fun startSensorService() {
        // started is set before the checks, so keepAlive tries again even when this call starts
        // nothing.
        started = true
        if (!CountryContentProvider.canRestartService()) return
        val context = Statics.APP
        // The service is started only while it is not running, so repeated calls start it once.
        if (!CountryContentProvider.isServiceRunning(context, TriggerService::class.java)) {
            Timber.v("Starting TriggerService")
            ContextCompat.startForegroundService(context, Intent(context, TriggerService::class.java))
        }
    }

    fun stopSensorService() {
        // Cleared first, so keepAlive does not bring the service back after an explicit stop.
        started = false
        Statics.APP.stopService(Intent(Statics.APP, TriggerService::class.java))
    }

    /** Stops the collection: the device manager disconnects the ECG devices, the service stops. */
    fun stopDataCollection() {
        // The disconnect is published before the service is stopped.
        RxBus.publish(EcgEvents(EcgEvents.DISCONNECT_ALL, null))
        stopSensorService()
    }

    /** A screen went to the background: a started service that is no longer running is started again. */
    fun keepAlive() {
        if (started) startSensorService()
    }

    /** RestartAppService: the service is stopped and started again. */
    fun restartSensorService() {
        // This ends with started set to true, because start runs after stop.
        stopSensorService()
        startSensorService()
    }
}
