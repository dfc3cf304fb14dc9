/*
 * Exposes three server calls to the screen as LiveData: stopping a case's monitoring, loading the
 * stop reasons and syncing device info. Each public method sets its LiveData to Loading inside
 * viewModelScope, then passes its argument and a fixed callback object to a use case's fetch. The
 * matching callback wraps the outcome as Success with the result, or as Failure carrying the
 * throwable's text.
 */
package com.velvinex.life.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceInfo
import com.brinerio.models.StopMonitoringModel
import com.brinerio.models.StopMonitoringReason
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.usecase.patient.CaseStopMonitoringUseCase
import com.brinerio.usecase.patient.DataSyncCompleteUseCase
import com.brinerio.usecase.patient.StopMonitoringReasonsUseCase
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class StopMonitoringViewModel @Inject constructor(
    private val caseStopMonitoringUseCase: CaseStopMonitoringUseCase,
    private val stopMonitoringReasonsUseCase: StopMonitoringReasonsUseCase,
    private val dataSyncCompleteUseCase: DataSyncCompleteUseCase
) : ViewModel() {

    /**
     * Receives Loading from stopMonitoring and then Success or Failure from
     * caseStopMonitoringCallback.
     */
    var updateStatusLiveData = MutableLiveData<ApiResult<UpdateStatusResponse>>()

    var stopMonitoringReasonsLiveData = MutableLiveData<ApiResult<List<StopMonitoringReason>>>()

    var caseInitialiseLiveData = MutableLiveData<ApiResult<CaseInititaliseResponse>>()

    /**
     * One callback instance serves every stopMonitoring call, so overlapping calls write to the
     * same LiveData and the last reply to arrive is what observers see.
     */
    private val caseStopMonitoringCallback = object :
        Fetcher.Callback2<UpdateStatusResponse> {

        override fun onError(throwable: Throwable) {
            // Failure keeps only the throwable's toString text, the class name plus message, so
            // the stack trace does not reach observers.
            updateStatusLiveData.value = ApiResult.Failure(message = throwable.toString())
        }

        override fun onSuccess(result: UpdateStatusResponse) {
            updateStatusLiveData.value = ApiResult.Success(result)
        }
    }

    private val stopMonitoringReasonsCallback = object :
        Fetcher.Callback2<List<StopMonitoringReason>> {

        override fun onError(throwable: Throwable) {
            stopMonitoringReasonsLiveData.value = ApiResult.Failure(message = throwable.toString())
        }

        override fun onSuccess(result: List<StopMonitoringReason>) {
            stopMonitoringReasonsLiveData.value = ApiResult.Success(result)
        }
    }

    private val caseInitialiseCallback = object :
        Fetcher.Callback2<CaseInititaliseResponse> {

        override fun onError(throwable: Throwable) {
            caseInitialiseLiveData.value = ApiResult.Failure(message = throwable.toString())
        }

        override fun onSuccess(result: CaseInititaliseResponse) {
            caseInitialiseLiveData.value = ApiResult.Success(result)
        }
    }

    fun stopMonitoring(stopMonitoringModel: StopMonitoringModel) {
        viewModelScope.launch {
            // Loading is set before fetch so observers can show progress; viewModelScope runs on
            // the main dispatcher, which the value setter needs.
            updateStatusLiveData.value = ApiResult.Loading

            caseStopMonitoringUseCase.fetch(
                stopMonitoringModel, caseStopMonitoringCallback
            )
        }
    }

    /**
     * The argument is typed Any and handed unchanged to the use case.
     */
    fun fetchStopMonitoringReasons(model: Any) {
        viewModelScope.launch {
            stopMonitoringReasonsLiveData.value = ApiResult.Loading

            stopMonitoringReasonsUseCase.fetch(
                model, stopMonitoringReasonsCallback
            )
        }
    }

    /**
     * Results of the data sync arrive through caseInitialiseCallback and land in
     * caseInitialiseLiveData.
     */
    fun syncDeviceInfo(deviceInfo: DeviceInfo) {
        viewModelScope.launch {
            caseInitialiseLiveData.value = ApiResult.Loading

            dataSyncCompleteUseCase.fetch(
                deviceInfo, caseInitialiseCallback
            )
        }
    }
}
