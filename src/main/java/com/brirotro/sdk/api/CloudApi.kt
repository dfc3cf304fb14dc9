package com.brirotro.sdk.api

import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.models.AcknowledgementData
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.DeviceInfo
import com.brinerio.utils.DeviceUtils
import com.velvinex.life.common.di.NetworkModule
import com.peel.prefs.SharedPrefs
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.net.HttpURLConnection

/**
 * Calls on the patient REST server (Statics.SERVER_ENV.baseUrl) that background work makes
 * without a view model: the active case, its devices, the data-sync completion and push
 * acknowledgements. Results go to the given subject and to the stored case and device list.
 */
object CloudApi {

    /** On the app's REST client, which sends the stored access token with every call. */
    fun create(baseUrl: String): Retrofit {
        // A new OkHttp client and Retrofit are built on every call, so nothing is shared between
        // requests.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(NetworkModule().provideOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * The base URL is read on each call, so a change to SERVER_ENV applies to the next request.
     */
    private fun client() = ApiServiceClient(create(Statics.SERVER_ENV.baseUrl))

    /**
     * 200 stores the case and emits it; 204 (no case on the server) fails with NO_ACTIVE_CASE,
     * 401 with SESSION_EXPIRED.
     */
    fun getActiveCase(subject: Subject<CaseInititaliseResponse>) {
        // Results and errors arrive on an io thread. Subscribers must move to the main thread
        // before touching views.
        client().getActiveCase()
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<CaseInititaliseResponse> ->
                val case = response.body()
                when (response.code()) {
                    // A 200 with an empty body emits nothing and reports no error.
                    HttpURLConnection.HTTP_OK -> if (case != null) {
                        SharedPrefs.put(AppKeys.ACTIVE_CASE, case)
                        // The case number is stored under its own key as well as inside the stored
                        // case.
                        SharedPrefs.put(AppKeys.CASE_NUMBER, case.caseNumber)
                        subject.onNext(case)
                    }
                    HttpURLConnection.HTTP_NO_CONTENT -> subject.onError(Throwable("NO_ACTIVE_CASE"))
                    HttpURLConnection.HTTP_UNAUTHORIZED -> subject.onError(Throwable("SESSION_EXPIRED"))
                    else -> subject.onError(Throwable("HTTP ${response.code()}"))
                }
            }, { subject.onError(it) })
    }

    /**
     * Fetches the devices of the stored active case, stores them as the device list and emits them.
     */
    fun getCaseDevices(subject: Subject<List<Device>>) {
        // The id comes from the stored active case, so getActiveCase must have stored one first.
        // Without one, the id sent is null.
        client().getDevices(SharedPrefs.get(AppKeys.ACTIVE_CASE)?.id)
            .subscribeOn(Schedulers.io())
            .subscribe({ devices ->
                SharedPrefs.put(AppKeys.DEVICES_LIST, ArrayList(devices))
                // The list is stored before it is emitted, so subscribers that read DEVICES_LIST
                // see it.
                subject.onNext(devices)
            }, { subject.onError(it) })
    }

    /**
     * Tells the server the patch data of the active case has all been synced; the updated case is
     * stored.
     */
    fun notifyCaseDataSyncComplete() {
        // This needs a connected ECG device; without one it throws before any request is made.
        val patchId = DeviceUtils.ecgDevice!!.instance.patchId
        client().updateDataSyncComplete(DeviceInfo(patchId, false), SharedPrefs.get(AppKeys.ACTIVE_CASE)?.id)
            .subscribeOn(Schedulers.io())
            .subscribe({ SharedPrefs.put(AppKeys.ACTIVE_CASE, it) }, { Timber.e(it) })
    }

    fun acknowledgePush(acknowledgementData: AcknowledgementData) {
        // The request is sent and not waited on: the reply is ignored and a failure is only
        // logged.
        client().acknowledgePushNotification(acknowledgementData, SharedPrefs.get(AppKeys.ACTIVE_CASE)?.id)
            .enqueue(object : Callback<com.brinerio.models.UpdateStatusResponse> {
                override fun onResponse(call: Call<com.brinerio.models.UpdateStatusResponse>, response: Response<com.brinerio.models.UpdateStatusResponse>) {}

                override fun onFailure(call: Call<com.brinerio.models.UpdateStatusResponse>, t: Throwable) {
                    Timber.e(t)
                }
            })
    }
}
