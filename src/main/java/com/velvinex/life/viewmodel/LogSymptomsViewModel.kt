/*
 * Drives a symptom-logging screen by calling four use cases and publishing their outcomes as
 * ApiResult values in LiveData. Each public method sends an insight event, then, inside
 * viewModelScope, sets the matching LiveData to Loading and hands the use case a callback.
 * markActivity differs: it has no LiveData of its own. The callbacks log, send success or failure
 * analytics events carrying the serialized result or the error message, and write Success or
 * Failure back to activityMasterData, notifications or deleteStatus. A successful mark or delete
 * calls fetchAllSupportDetails, so the notifications list reloads afterwards.
 */
package com.velvinex.life.viewmodel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinerio.analytics.EventsUtils
import com.brinerio.control.json.Json
import com.brinerio.models.ActivityEventType
import com.brinerio.models.ActivityMasterData
import com.brinerio.models.MarkActivityResponseItem
import com.brinerio.models.Notification
import com.brinerio.models.SupportDetailResponse
import com.brinerio.usecase.patient.AllSupportDetailsUseCase
import com.brinerio.usecase.patient.DeleteEventsUseCase
import com.brinerio.usecase.patient.PatientSaveUseCase
import com.brinerio.usecase.patient.PatientSearchUseCase
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.casehome.LogSymptomsFragment
import com.brirotro.sdk.result.ApiResult

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.apache.commons.collections4.CollectionUtils

/**
 * Each injected use case is called from exactly one public method, and each has its own callback
 * object below.
 */
@HiltViewModel
class LogSymptomsViewModel @Inject constructor(
    private val userActivitiesMasterDataUseCase: PatientSaveUseCase,
    private val markEventOrActivityUseCase: PatientSearchUseCase,
    private val allSupportDetailsUseCase: AllSupportDetailsUseCase,
    private val deleteEventsUseCase: DeleteEventsUseCase
) : ViewModel() {

    /**
     * Log lines are prefixed with the fragment's simple class name rather than this class's.
     */
    private val tag = LogSymptomsFragment::class.java.simpleName

    /**
     * Observers see Loading first, then Success or Failure. Failure carries throwable.toString(),
     * so its text includes the exception class as well as the message.
     */
    var activityMasterData = MutableLiveData<ApiResult<ActivityMasterData>>()
    var notifications = MutableLiveData<ApiResult<List<Notification>>>()
    var deleteStatus = MutableLiveData<ApiResult<Any>>()

    /**
     * These callbacks assign value directly, which LiveData allows only on the main thread, so
     * onError and onSuccess must be delivered there.
     */
    private val activityMasterDataCallback = object : Fetcher.Callback2<ActivityMasterData> {
        override fun onError(throwable: Throwable) {
            AppLogUtilities.logI(tag + " userActivitiesMasterData failed and message " + throwable.message + " ")
            EventsUtils.sendEventWithData(
                "ActivityMasterDataFailed",
                throwable.message
            )
            activityMasterData.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: ActivityMasterData) {
            AppLogUtilities.logI(tag + " userActivitiesMasterData success ")
            EventsUtils.sendEventWithData("ActivityMasterDataSuccess", Json.gson().toJson(result))
            activityMasterData.value = ApiResult.Success(result)
        }

    }

    /**
     * A failed mark only sends an analytics event and changes no LiveData, so the screen gets no
     * error state for it.
     */
    private val markActivityCallback = object : Fetcher.Callback2<ArrayList<MarkActivityResponseItem>> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData("MarkActivityFailed", throwable.message)
        }

        override fun onSuccess(result: ArrayList<MarkActivityResponseItem>) {
            EventsUtils.sendEventWithData("MarkActivitySuccess", Json.gson().toJson(result))
            // After a mark succeeds, notifications are fetched again with Unit so observers get
            // a list that includes the change.
            fetchAllSupportDetails(Unit)
        }
    }

    private val allSupportDetailsCallback = object : Fetcher.Callback2<List<SupportDetailResponse>> {
        override fun onError(throwable: Throwable) {
            AppLogUtilities.logI(tag + " allSupportDetailsData failed and message " + throwable.message + " ")
            EventsUtils.sendEventWithData(
                "AllSupportDetailsDataFailed",
                throwable.message
            )
            notifications.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: List<SupportDetailResponse>) {
            AppLogUtilities.logI(tag + " allSupportDetailsData success ")
            EventsUtils.sendEventWithData(
                "AllSupportDetailsDataSuccess",
                Json.gson().toJson(result)
            )

            // The list starts empty and is replaced only when at least one support detail arrived.
            var listOfNotifications: ArrayList<Notification> = arrayListOf()

            // Collect the notifications of all support details into one list
            if (CollectionUtils.isNotEmpty(result)) {
                // For three entries holding 2, 0 and 1 notifications, the list starts as a copy of
                // the first entry's two and gains the third entry's one, giving three in server
                // order.
                listOfNotifications = result.get(0).notification.toMutableList() as ArrayList<Notification>
                val size = result.size
                // With a single entry the range 1..0 is empty, so only the first entry's
                // notifications are kept.
                for (idx in 1..size - 1) {
                    listOfNotifications.addAll(result[idx].notification)
                }
            }
            // An empty or missing result still publishes through ApiResult.Success, with an empty list,
            // rather than an error.
            notifications.value = ApiResult.Success(listOfNotifications)
        }

    }

    private val deleteCallback = object : Fetcher.Callback2<Any> {
        // A failed delete sends an analytics event and publishes the error to deleteStatus.
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData(
                "UserDeletedSymptomCallFailed",
                throwable.message
            )
            deleteStatus.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: Any) {
            EventsUtils.sendInsightEvent("UserDeletedSymptomCallSuccess")
            deleteStatus.value = ApiResult.Success(result)
            // Success is published before the reload starts, so notifications then moves to
            // Loading and later to the refreshed list.
            fetchAllSupportDetails(Unit)
        }
    }

    fun deleteSymptom(notificationId: String) {
        EventsUtils.sendInsightEvent("UserDeletedSymptom")
        viewModelScope.launch {
            // Loading is set just before fetch is called, so it comes ahead of whatever the
            // callback publishes.
            deleteStatus.value = ApiResult.Loading
            deleteEventsUseCase.fetch(notificationId, deleteCallback)
        }
    }

    /**
     * The model is passed through to the use case unchanged; the reloads after a mark or delete
     * pass Unit.
     */
    fun fetchAllSupportDetails(model: Any) {
        EventsUtils.sendInsightEvent("AllSupportDetailsCall")
        viewModelScope.launch {
            notifications.value = ApiResult.Loading
            allSupportDetailsUseCase.fetch(model, allSupportDetailsCallback)
        }
    }

    fun markActivity(model: ActivityEventType) {
        EventsUtils.sendInsightEvent("MarkActivityCall")
        viewModelScope.launch {
            // No Loading state is published for a mark; its effect shows up only through the
            // notifications reload.
            markEventOrActivityUseCase.fetch(model, markActivityCallback)
        }
    }

    fun fetchActivityMasterData(model: Any) {
        EventsUtils.sendInsightEvent("ActivityMasterDataCall")
        viewModelScope.launch {
            // Reuses the same Loading-then-result order as the other fetches, targeting
            // activityMasterData.
            activityMasterData.value = ApiResult.Loading
            userActivitiesMasterDataUseCase.fetch(model, activityMasterDataCallback)
        }
    }

}
