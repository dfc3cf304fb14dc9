/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed token is saved to
 * SharedPrefs and reported as an analytics event; when a stored customer has a patient id, the
 * token is also sent to the server through registerUser, and the returned access token is stored.
 * Incoming data messages are routed by their payload. A non-empty CONFIG_STATE only refreshes
 * remote config, and only when the network checker reports valid, then returns. Otherwise the
 * "data" field is parsed as JSON and its "type" chooses between a manual action named by the title
 * and an auto push that shows a notification and requests the active case. The one subscription
 * field is shared by onMessageReceived and the two sync callbacks, which dispose it.
 */
package com.velvinex.life.fcm

import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.peel.prefs.SharedPrefs
import com.velvinex.life.ui.models.ManualPushAction
import com.brinerio.analytics.EventsUtils
import com.brinerio.analytics.Tracker
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.models.AcknowledgementData
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.Patient
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.NetworkChecker
import com.brinerio.utils.RemoteConfig
import com.brirotro.sdk.api.ApiServiceClient
import com.brirotro.sdk.api.CloudApi
import com.brirotro.sdk.notification.NotificationHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class VigoFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = VigoFirebaseMessagingService::class.java.simpleName
    /**
     * Holds only the latest active-case request; a second auto push overwrites it, and
     * onSyncSuccess and onSyncError dispose whichever one is current.
     */
    private var subscription: Disposable? = null
    /**
     * Collects each registerUser subscription started from registerFcmToken.
     */
    private val disposables = CompositeDisposable()

    override fun onNewToken(token: String) {
        Timber.d("FCM_ID Refreshed token: $token")
        AppLogUtilities.logI("$TAG onNewToken FCM_ID Refreshed token: $token")
        // The token is saved before registration, so SharedPrefs keeps the newest token even when
        // no customer is stored and registerFcmToken does nothing.
        SharedPrefs.put(AppKeys.FCM_ID, token)
        EventsUtils.sendEventWithData("NewFcmGenerated", token)
        registerFcmToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.d("##FCM: %s ", remoteMessage.from)
        AppLogUtilities.logI("$TAG onMessageReceived $remoteMessage")
        // Check if message contains a data payload.

        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Firebase Message Notification Body: %s ", remoteMessage.data)

            val data = remoteMessage.data
            val configState = data["CONFIG_STATE"]
            val code = data["code"]
            val title = data["title"]
            val message = data["message"]
            var jsonObject: JSONObject? = null

            // Config-state messages stop here: no title, type or notification handling runs for
            // them, even when the device is offline and nothing is refreshed.
            if (!TextUtils.isEmpty(configState)) {
                Timber.v("Firebase Remote Config Updated %s ", configState)
                if (NetworkChecker.instance.isValid()) {
                    RemoteConfig.getInstance()!!.forceActivateAndUpdate()
                }
                return
            }

            // A "data" value that is not valid JSON is only logged; jsonObject stays null and
            // processing continues with the "null" type text described below.
            if (data["data"] != null) {
                val data = data["data"]
                try {
                    jsonObject = JSONObject(data)
                } catch (e: JSONException) {
                    AppLogUtilities.logI("Firebase Remote data exception ${e.localizedMessage} and ${e.printStackTrace()} ")
                }
            }
            try {
                // Only the exact title "REPORT_APPROVED" resets the dismiss flag to false; any
                // other title leaves the flag untouched.
                if (title?.isNotEmpty() == true) {
                    if (title == "REPORT_APPROVED")
                        SharedPrefs.put(AppKeys.AFTER_REPORT_REVIEW_PDF_DISMISS_MSG, false)
                }
            } catch (e: Exception) {

                AppLogUtilities.logE("FCM title ${e.localizedMessage} and ${AppLogUtilities.getStackTraceString(e)}")
            }
            // When jsonObject is null, the template gives the text "null". That is not empty, so
            // it goes into the auto-push branch. A "type" key missing from a parsed object gives
            // the same text.
            var type = "${jsonObject?.opt("type")}"
            if (!TextUtils.isEmpty(type)) {
                // Only the exact text "APPLICATION" takes the manual branch;
                // {"type":"APPLICATION"} matches, while {"type":"other"} or a missing key goes to
                // the auto-push branch.
                if (type == "APPLICATION") {
                    EventsUtils.sendEventWithData("ReceivedManualPushNotification", Json.gson().toJson(data))
                    Timber.v("Silent Notification: %s", title)
                    // title!! throws when a manual push has no title, and the acknowledgement is
                    // sent before the title is matched, so titles with no matching action are
                    // still acknowledged.
                    CloudApi.acknowledgePush(AcknowledgementData(title!!))
                    // enumValueOf needs the title to equal a constant name exactly, case included;
                    // no match gives null and no action runs.
                    val action = try {
                        enumValueOf<ManualPushAction>(title)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    action?.perform()

                } else {
                    EventsUtils.sendEventWithData("ReceivedAutoPushNotification", Json.gson().toJson(data))
                    // An auto push with an empty title or message is still reported as an event,
                    // but shows nothing and starts no sync.
                    if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)) {
                        var notificationData: JSONObject? = null

                        // notificationData is parsed only for the debug log below.
                        if (data["notificationData"] != null) {
                            val data = data["notificationData"]
                            notificationData = JSONObject(data)
                        }
                        NotificationHelper.showNotification(title, message)

                        // The subject is created, passed to CloudApi.getActiveCase and only then
                        // subscribed to; a PublishSubject does not replay, so only items emitted
                        // after subscribe reach the callbacks, which run on the main thread.
                        subscription = PublishSubject.create<CaseInititaliseResponse>().apply {
                            CloudApi.getActiveCase(this)
                        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe({ this.onSyncSuccess(it) }, { onSyncError(it) })
                        Timber.d(
                                "Firebase data %s, title %s, message %s notificationData %s",
                                jsonObject,
                                title,
                                message,
                                notificationData
                        )
                    }
                }
            }

        }
    }

    /**
     * Disposes the shared subscription after the first active-case result, then asks CloudApi for
     * the case devices; the response value itself is not read.
     */
    private fun onSyncSuccess(it: CaseInititaliseResponse) {
        subscription!!.dispose()
        CloudApi.getCaseDevices(PublishSubject.create())
    }

    private fun onSyncError(it: Throwable) {
        Timber.e(it)
        // subscription!! requires the field to have been assigned before this callback runs.
        subscription!!.dispose()
    }

    /**
     * Registration runs only when a Customer is stored under CUSTOMER_INFO and has a non-null
     * patientId; the request runs on the io scheduler and its callbacks on the main thread.
     */
    private fun registerFcmToken(fcm_id: String) {
        val customer = SharedPrefs.get<Customer>(AppKeys.CUSTOMER_INFO)
        customer?.let {
            it.patientId?.let {
                val user = RegisterUser(it, fcm_id)
                Timber.v("FCM_ID registration from on new token")
                AppLogUtilities.logI("$TAG FCM_ID registration from on new token")
                val disposable = ApiServiceClient(CloudApi.create(Statics.SERVER_ENV.baseUrl))
                        .registerUser(user)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ patient -> onTokenUpdated(fcm_id, patient) }, { throwable -> onTokenUpdateFailed(throwable) }, { onRegistrationComplete() })
                disposables.add(disposable)
            }
        }
    }

    private fun onTokenUpdated(fcm_id: String, patient: Patient) {
        // The server response replaces the stored TOKEN with the patient's accessToken before user
        // properties are refreshed and the success event is sent.
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        Timber.v("successfully updated fcm id")
        AppLogUtilities.logI("$TAG successfully updated fcm id")
        Tracker.getTracker()?.setUserProperties()
        EventsUtils.sendEventWithData("FcmRefreshed", fcm_id)

    }

    private fun onTokenUpdateFailed(throwable: Throwable?) {
        // Failures are only logged and reported; the token is not retried, and any error while
        // reporting is rethrown as IllegalThreadStateException.
        try {
            AppLogUtilities.logI("$TAG failed to update FCM ID error - ${throwable?.message}")
            Timber.v("failed to update FCM ID-%s", throwable?.message)
            EventsUtils.sendErrorInsightEvent("FcmRefreshFailed", throwable?.message)
        } catch (e: Throwable) {
            throw IllegalThreadStateException()
        }
    }

    private fun onRegistrationComplete() {
    }
}
