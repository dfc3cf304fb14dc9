/*
 * Throttles restart requests to one per five minutes; an accepted request logs analytics events
 * and publishes a RestartAppService message on RxBus, and the last accepted time is the only
 * shared state.
 */
package com.brirotro.sdk.restart

import android.text.TextUtils
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.RxBus
import com.brinerio.models.RestartAppService
import java.util.concurrent.TimeUnit
import timber.log.Timber

object RestartManager {

    /**
     * Epoch milliseconds of the last accepted restart; 0 means none yet.
     */
    private var lastRestartTime: Long = 0
    private const val minRestartIntervalMinutes = 5L

    // Skips the restart when the previous one was less than minRestartIntervalMinutes ago
    fun restart(source: String, errorMessage: String?) {
        // Minutes round down: 4 min 59 s gives 4, so the request is skipped.
        if (lastRestartTime == 0L || TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastRestartTime) >= minRestartIntervalMinutes) {
            lastRestartTime = System.currentTimeMillis()
            Timber.v("This is restart time, lets do it")
            if (!TextUtils.isEmpty(errorMessage)) {
                EventsUtils.sendErrorInsightEvent("FailedToSendDataToServer", source)
            }
            EventsUtils.sendEventWithData(
                "ServiceRestartInitiated",
                source
            )
            RxBus.publish(RestartAppService("AppServiceRestartManager"))
        } else {
            Timber.w("This is not good time to restart")
        }
    }
}
