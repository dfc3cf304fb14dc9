/*
 * Refreshes the active case and its devices from the cloud on a timer that reschedules itself.
 * doWork first cancels the timer if the stored ECG device is completed. Otherwise, if the device
 * is monitoring, it publishes a stop sampling event on RxBus and then calls fetchActiveCase, which
 * blocks on a latch and, on success, chains fetchCaseDevices in the same way. The boolean result
 * and the noActiveCase flag set by the error path together decide whether to book another run or
 * cancel the timer.
 */
package com.brinerio.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.brinerio.analytics.EventsUtils
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.EcgEvents
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.EcgDevice
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.api.CloudApi
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.scheduler.ActiveCaseUpdateScheduler

import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CountDownLatch

import timber.log.Timber

class ActiveCaseUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val logTag = ActiveCaseUpdateWorker::class.java.simpleName
    private var activeCaseSubscription: Disposable? = null
    private var caseDevicesSubscription: Disposable? = null
    /**
     * Set only by fetchActiveCase's error path when the message contains NO_ACTIVE_CASE; doWork
     * reads it after the fetch so that a settled "no case" answer does not reschedule.
     */
    private var noActiveCase = false

    override fun doWork(): Result {
        return try {
            Timber.i("$logTag Active case update called")
            AppLogUtilities.logI("$logTag - Active case update worker called")
            val ecgDevice = DeviceUtils.ecgDevice

            // adding for logs
            ecgDevice?.let {
                AppLogUtilities.logI("$logTag Monitoring status check ecgDevice stage - ${it.stage}")
                EventsUtils.sendEventWithKeyValue("RefreshActiveCase", "deviceStage", it.stage as Any)
            }

            // A completed device ends polling at once, with no cloud call and no stop sampling
            // event.
            if (ecgDevice != null && DeviceUtils.isEcgDeviceInCompletedStage) {
                ActiveCaseUpdateScheduler.cancel()
            } else {
                if (DeviceUtils.isEcgDeviceInMonitoring) {
                    DeviceUtils.ecgDevice
                    DeviceUtils.ecgDevice?.let {
                        // The event carries a new EcgDevice built from the stored device's
                        // address, name, rssi and extras, not the stored object itself.
                        val ecgDeviceToForceStop = EcgDevice(it.deviceAddress, it.name, it.rssi, it.extras)
                        Timber.i("$logTag stopSampling command started")
                        AppLogUtilities.logI("$logTag - stopSampling command started")
                        // event type 7 requests the device to stop sampling
                        RxBus.publish(EcgEvents(EcgEvents.STOP_SAMPLING, ecgDeviceToForceStop))
                    }
                }
                // fetchActiveCase returns true when both the case and its devices were fetched, or
                // when the case request failed with NO_ACTIVE_CASE; any other failure gives false.
                if (fetchActiveCase()) {
                    // The device is read again after the fetch, so the choice below uses its stage
                    // as it stands after the refresh.
                    val refreshedEcgDevice = DeviceUtils.ecgDevice
                    if (refreshedEcgDevice != null && !noActiveCase) {
                        // After a refresh, polling continues only while the device is in
                        // monitoring or in data sync started; any other stage, no device, or no
                        // active case stops the timer.
                        if (refreshedEcgDevice.isDeviceInMonitoringOnGoingStage() || refreshedEcgDevice.isDeviceInDataSyncStartedStage()) {
                            ActiveCaseUpdateScheduler.schedule(Statics.APP.applicationContext, 30000L)
                        } else {
                            stopActiveCaseTimer()
                        }
                    } else {
                        stopActiveCaseTimer()
                    }
                } else {
                    // Example: a network error on getActiveCase makes fetchActiveCase false while
                    // noActiveCase stays false, so the next run is booked with the same 30000L
                    // delay as a normal refresh.
                    ActiveCaseUpdateScheduler.schedule(Statics.APP.applicationContext, 30000L)
                }
            }
            // Both paths return success, so WorkManager never retries this work itself, and any
            // further run comes only from the schedule calls above; an exception thrown before one
            // of those calls therefore ends polling.
            Result.success()
        } catch (exception: Exception) {
            Timber.e("$logTag Exception in active case updater ${exception.localizedMessage} and ${exception.printStackTrace()}")
            AppLogUtilities.logE("$logTag Exception in active case updater $exception")
            Result.success()
        } finally {
            Timber.e("$logTag finally active case updater")
            AppLogUtilities.logE("$logTag finally active case updater")
        }
    }

    /**
     * Cancels the timer and sends an analytics event. It is also called from fetchActiveCase's
     * error path, so in the NO_ACTIVE_CASE case doWork cancels a second time in its outer else
     * branch.
     */
    private fun stopActiveCaseTimer() {
        ActiveCaseUpdateScheduler.cancel()
        // adding for logs
        EventsUtils.sendEventWithKeyValue("StopActiveCaseUpdateTimer", "deviceStage", "NA")
    }

    /**
     * Waits on the worker's thread for the reply, so the result is known when it returns. The
     * subscription is made before the request, so the reply cannot pass it by.
     */
    private fun fetchActiveCase(): Boolean {
        // Written in the subscriber callback and read after await; the countDown and await pair
        // orders that write before the read.
        var isResponse = false
        val replied = CountDownLatch(1)
        val caseInititaliseResponseSubject = PublishSubject.create<CaseInititaliseResponse>()
        activeCaseSubscription = caseInititaliseResponseSubject
            .subscribe({ response: CaseInititaliseResponse? ->
                Timber.e("$logTag fetchActiveCase isResponse " + isResponse + " " + response)
                AppLogUtilities.logE("$logTag Exception fetchActiveCase isResponse " + isResponse + " " + response)
                // Disposed inside the first callback, so this subscriber handles at most one reply
                // per call.
                activeCaseSubscription!!.dispose()
                // adding for logs
                EventsUtils.sendEventWithKeyValue("RefreshedActiveCase", "deviceStage", "NA")
                // The case reply alone is not enough: this nested call blocks the callback's
                // thread until the devices reply, and its result becomes this method's result.
                isResponse = fetchCaseDevices()
                replied.countDown()
            }
            ) { throwable: Throwable ->
                isResponse = false
                Timber.e("$logTag fetchActiveCase $throwable")
                AppLogUtilities.logE("$logTag Exception fetchActiveCase $throwable")
                activeCaseSubscription!!.dispose()
                // adding for logs
                EventsUtils.sendEventWithKeyValue("FailedToRefreshActiveCase", "deviceStage", "NA")
                // A NO_ACTIVE_CASE error counts as a settled answer: it returns true and stops the
                // timer instead of retrying, whatever stage the stored device still shows.
                isResponse = throwable.localizedMessage.contains("NO_ACTIVE_CASE")
                noActiveCase = isResponse
                if (isResponse) stopActiveCaseTimer()
                replied.countDown()
            }
        CloudApi.getActiveCase(caseInititaliseResponseSubject)
        // Blocks the worker thread until one of the two callbacks counts down; there is no
        // timeout.
        replied.await()
        return isResponse
    }

    /**
     * Same pattern as fetchActiveCase: true once the devices arrive, and any error gives false.
     */
    private fun fetchCaseDevices(): Boolean {
        var isResponse = false
        val replied = CountDownLatch(1)
        val caseDevicesSubject = PublishSubject.create<List<Device>>()
        caseDevicesSubscription = caseDevicesSubject
            .subscribe(
                { devices: List<Device>? ->
                    isResponse = true
                    Timber.e("$logTag fetchGetCaseDevices  isResponse " + isResponse + " and " + devices)
                    AppLogUtilities.logE("$logTag fetchGetCaseDevices isResponse " + isResponse + " and " + devices)
                    caseDevicesSubscription?.dispose()
                    replied.countDown()
                }
            ) { throwable: Throwable ->
                isResponse = false
                Timber.e("$logTag fetchGetCaseDevices isResponse " + isResponse + " and " + throwable)
                AppLogUtilities.logE("$logTag Exception fetchGetCaseDevices isResponse " + isResponse + " and " + throwable)
                caseDevicesSubscription?.dispose()
                replied.countDown()
            }
        CloudApi.getCaseDevices(caseDevicesSubject)
        replied.await()
        return isResponse
    }
}
