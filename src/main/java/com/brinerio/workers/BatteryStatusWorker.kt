/*
 * Publishes a BatteryTrigger on RxBus and then, two seconds later on an IO coroutine, books the
 * next run through BatteryStatusScheduler, but only while the ECG device is monitoring or in data
 * sync.
 */
package com.brinerio.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.brinerio.control.RxBus
import com.brinerio.models.BatteryTrigger
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.scheduler.BatteryStatusScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class BatteryStatusWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Timber.v("&&&&&&&&& battery worker called")
        AppLogUtilities.logI("BatteryStatusWorker - battery worker called")
        RxBus.publish(BatteryTrigger())
        // The coroutine runs in a new scope that is not stored, so doWork returns success before
        // the stage check runs and the check is not tied to the worker's lifetime.
        CoroutineScope(Dispatchers.IO).launch {
            delay(2000)
            if (DeviceUtils.isEcgDeviceInMonitoring || DeviceUtils.isEcgDeviceInDataSync) {
                BatteryStatusScheduler.scheduleNext()
            }
        }
        return Result.success()
    }
}
