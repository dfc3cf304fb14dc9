/*
 * Runs as a WorkManager job that asks for a device connection and logs memory figures. It first
 * publishes a connect-last-device event and then a start-scan event on the RxBus. Next it logs
 * storage and RAM sizes through DeviceMemory, and then system RAM figures from ActivityManager.
 * The two logging steps sit in separate try blocks, so a failure in the first still lets the
 * second run. The job always returns success.
 */
package com.velvinex.life.work

import android.app.ActivityManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinerio.control.RxBus
import com.brinerio.events.EcgEvents
import com.brirotro.sdk.uc.ErrorMessages
import timber.log.Timber
import zenmenia.devicestats.library.memory.DeviceMemory

class DeviceConnectionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // The connect request is published before the scan request, so subscribers get them in
        // that order.
        RxBus.publish(EcgEvents(EcgEvents.CONNECT_LAST_DEVICE, null))
        RxBus.publish(EcgEvents(EcgEvents.START_SCAN, null))
        // Any exception from DeviceMemory is caught, printed and logged here, so it never fails
        // the job.
        try {
            val deviceMemory = DeviceMemory(applicationContext)
            Timber.d(
                "deviceMemory info " +
                        "internal memory size ${deviceMemory.convertToGb(deviceMemory.availableInternalMemorySize)} gb " +
                        "external memory size ${deviceMemory.convertToGb(deviceMemory.availableExternalMemorySize)} gb, " +
                        "total internal memory size ${deviceMemory.convertToGb(deviceMemory.totalInternalMemorySize)} gb " +
                        "total external memory size ${deviceMemory.convertToGb(deviceMemory.totalExternalMemorySize)} gb " +
                        "is external storage available ${deviceMemory.externalMemoryAvailable()}, " +
                        "RAM size ${deviceMemory.convertToGb(deviceMemory.totalRAM)}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("DeviceConnectionWorker device memory info ${ErrorMessages.generic}")
        }
        try {
            val deviceMemory = DeviceMemory(applicationContext)
            // The empty MemoryInfo is filled in place by getMemoryInfo below. Its fields are read
            // only after that call.
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager =
                applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)
            val availMemory = memoryInfo.availMem
            val totalMemory = memoryInfo.totalMem
            // The threshold is the available-memory level at which the system treats memory as
            // low.
            val threshold = memoryInfo.threshold
            val lowMemory = memoryInfo.lowMemory
            Timber.d(
                "RAM " +
                        " totalMemory : ${deviceMemory.convertToGb(totalMemory)} gb" +
                        " availMemory : ${deviceMemory.convertToGb(availMemory)} gb" +
                        " usedMemory : ${deviceMemory.convertToGb(threshold)} gb" +
                        " lowMemory : $lowMemory"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("DeviceConnectionWorker device RAM memory ${ErrorMessages.generic}")
        }
        // Success is returned even when both logging blocks failed, so WorkManager never retries
        // this job.
        return Result.success()
    }
}
