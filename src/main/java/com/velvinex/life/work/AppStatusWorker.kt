package com.velvinex.life.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinerio.analytics.EventsUtils
import com.brinerio.utils.CaseUtils
import com.brinerio.utils.GrpcUtils
import com.brirotro.sdk.connection.PairingManager
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.service.ServiceManager
import timber.log.Timber

/**
 * Periodic watchdog that restarts the service when packets stop and resumes pairing when allowed;
 * its work always reports success.
 */
class AppStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private var deviceService: Disposable? = null

    override fun doWork(): Result {
        Timber.v("#AppStatusWork work triggered")
        checkServiceStatus()
        return Result.success()
    }

    private fun checkServiceStatus() {
        EventsUtils.sendOnDemandInsightEvent("AppStatusWorkTriggered")
        // Restart the service when no packet has been sent for five minutes
        if (System.currentTimeMillis() - GrpcUtils.lastPacketSentTime.toLong() >= 300_000) {
            Timber.v("#AppStatusWork restart service")
            ServiceManager.restart()
        }
        // Runs after any restart, so pairing starts only when canPair allows it.
        if (CaseUtils.canPair()) {
            PairingManager.start()
        }
    }
}
