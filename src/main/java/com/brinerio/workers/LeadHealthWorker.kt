/*
 * Samples lead health from the ECG device manager on each run and reports it as an analytics
 * event. It pushes the value to the cloud only when the value differs from the last one the server
 * accepted. That value lives in SharedPrefs under LAST_LEAD_HEALTH_STATUS and is written only in
 * the success callback, so a failed request leaves it unchanged and a later run sends again. The
 * request is subscribed on an IO scheduler and not awaited, so doWork returns before any response.
 * The finally block always queues the next run through LeadHealthScheduler.
 */
package com.brinerio.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceLeadStatus
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.api.ApiServiceClient
import com.brirotro.sdk.api.CloudApi
import com.brirotro.sdk.scheduling.LeadHealthScheduler
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LeadHealthWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val logTag = LeadHealthWorker::class.java.simpleName
    override fun doWork(): Result {
        Timber.i("&&&&&&&&& $logTag called")
        AppLogUtilities.logI("$logTag - LeadHealth worker called")
        try {
            if (DeviceUtils.ecgDevice != null) {
                // The status is read before resetLeadCounter is called. A null manager makes the
                // !! throw, which the outer catch logs, skipping the event and the API call.
                val currentLeadStatus = Statics.ecgDeviceManager()!!.getLeadHealthStatus()
                Statics.ecgDeviceManager()!!.resetLeadCounter()
                // A true status maps to LeadOff and false to LeadOn; the same text goes with the
                // sample event and the success event.
                val leadStatusDesc = if (currentLeadStatus) "LeadOff" else "LeadOn"

                EventsUtils.sendEventWithData("LeadHealthEvent", leadStatusDesc)
                if (DeviceUtils.getSelectedDeviceStatus(DeviceUtils.ecgDevice?.id!!) == DeviceConnectionStatus.CONNECTED) {
                    // The default of false matches a LeadOn reading. On a first run with no stored
                    // value, a LeadOn sample therefore sends nothing; the first LeadOff sample
                    // (true) differs and triggers the call.
                    val lastLeadHealthStatus = SharedPrefs.get(AppKeys.LAST_LEAD_HEALTH_STATUS, false)

                    //check if status is same then donot call API
                    Timber.i("$logTag lastLeadHealthStatus $lastLeadHealthStatus curLeadHealthStatus $currentLeadStatus ")
                    AppLogUtilities.logI("$logTag lastLeadHealthStatus $lastLeadHealthStatus curLeadHealthStatus $currentLeadStatus ")

                    if (lastLeadHealthStatus != currentLeadStatus) {
                        Timber.i("$logTag lastLeadHealthStatus updateLeadStatus API called ")
                        AppLogUtilities.logI("$logTag lastLeadHealthStatus updateLeadStatus API called")
                        // A missing case or case id throws here, before the request is built; the
                        // outer catch logs it and the stored status stays as it was.
                        ApiServiceClient(CloudApi.create(Statics.SERVER_ENV.baseUrl))
                                .updateLeadStatus(status = DeviceLeadStatus(currentLeadStatus), caseId = SharedPrefs.get(AppKeys.ACTIVE_CASE).id!!)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(
                                        { response ->
                                            EventsUtils.sendEventWithData("LeadHealthUpdatedSuccessfully", leadStatusDesc)
                                            Timber.d("$logTag ${response.success} and message ${response.message}")
                                            AppLogUtilities.logI("$logTag ${response.success} and message ${response.message}")
                                            SharedPrefs.put(AppKeys.LAST_LEAD_HEALTH_STATUS, currentLeadStatus)
                                        },
                                        { e ->
                                            Timber.e(e, "$logTag Error: ${e?.message}")
                                            EventsUtils.sendErrorInsightEvent("LeadHealthUpdatedSuccessfully", e?.message)
                                        })
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d("$logTag Expection $e")
            AppLogUtilities.logI("$logTag Expection ${e.localizedMessage.toString()} and ${e.printStackTrace()}")
        } finally {
            Timber.d("$logTag Scheduling")
            AppLogUtilities.logI("$logTag Scheduling")
            LeadHealthScheduler.scheduleLeadHealthWork()
        }

        return Result.success()
    }
}
