/*
 * Runs as a WorkManager job that checks whether the sensor service still delivers data and nudges
 * it back to life when it does not. It logs an analytics event, restarts the sensor service when
 * the last successful send is at least 300,000 ms (five minutes) old, then asks over the event bus
 * to reconnect the last device when pairing is allowed. It always reports success, whichever
 * branch ran.
 */
package com.velvinex.life.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinerio.analytics.EventsUtils
import com.brinerio.utils.CaseUtils
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.EcgEvents
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.util4.SensorServiceManager
import timber.log.Timber

class AppStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private var deviceService: Disposable? = null

    override fun doWork(): Result {
        Timber.v("#AppStatusWork work triggered")
        checkServiceStatus()
        return Result.success()
    }

    /**
     * When ecgGrpc() or its last success time is null, the elvis fallback of 0 makes the
     * difference equal to the current epoch time, so the check passes and the service restarts.
     */
    private fun checkServiceStatus() {
        EventsUtils.sendOnDemandInsightEvent("AppStatusWorkTriggered")
        // Restart the service when no packet has been sent for five minutes
        if (System.currentTimeMillis() - (Statics.ecgGrpc()?.getLastSuccessTime() ?: 0L) >= 300_000) {
            Timber.v("#AppStatusWork restart service")
            SensorServiceManager.restartSensorService()
        }
        // This check runs whether or not a restart happened, so both actions can occur in one run.
        if (CaseUtils.canPair()) {
            RxBus.publish(EcgEvents(EcgEvents.CONNECT_LAST_DEVICE, null))
        }
    }
}
