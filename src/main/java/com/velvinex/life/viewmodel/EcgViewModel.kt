/*
 * Exposes five device operations to the UI: validating a device, pairing it, starting a live
 * stream, starting monitoring, and validating a patch by its ID. Each public method sets its own
 * result holder to Loading inside viewModelScope. It then passes its request to an injected use
 * case along with one long-lived callback object. That callback later writes either Success with
 * the returned model or Failure with the error text into the same holder, so observers see Loading
 * followed by an outcome.
 */
package com.velvinex.life.viewmodel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinerio.models.Device
import com.brinerio.models.DeviceId
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.models.LiveStreamingTime
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.models.ValidPatchResponse
import com.brinerio.usecase.device.LivestreamDeviceUseCase
import com.brinerio.usecase.device.PairDeviceUseCase
import com.brinerio.usecase.device.MonitoringDeviceUseCase
import com.brinerio.usecase.device.ValidateDevicePatchUseCase
import com.brinerio.usecase.device.ValidateDeviceUseCase
import com.brirotro.sdk.livedata.SingleLiveEvent
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt constructs this ViewModel with its five use cases. Every coroutine launched here runs in
 * viewModelScope and is cancelled when the ViewModel is cleared.
 */
@HiltViewModel
class EcgViewModel @Inject constructor(
    private val validateDeviceUseCase: ValidateDeviceUseCase,
    private val pairDeviceUseCase: PairDeviceUseCase,
    private val livestreamDeviceUseCase: LivestreamDeviceUseCase,
    private val startMonitoringUseCase: MonitoringDeviceUseCase,
    private val validateDevicePatchUseCase: ValidateDevicePatchUseCase
) : ViewModel() {

    /**
     * Validation and patch results use SingleLiveEvent, while the other three use plain
     * MutableLiveData. Each holder carries Loading, Success or Failure for its own operation only.
     */
    var deviceResult: SingleLiveEvent<ApiResult<Device>> = SingleLiveEvent()
    var pairResult: MutableLiveData<ApiResult<Device>> = MutableLiveData()
    /**
     * This holder is written by startLiveStreaming, because the livestream use case reports an
     * UpdateStatusResponse.
     */
    var updateStatusResult: MutableLiveData<ApiResult<UpdateStatusResponse>> = MutableLiveData()
    var startMonitoringResult: MutableLiveData<ApiResult<Device>> = MutableLiveData()
    var patchResult: SingleLiveEvent<ApiResult<ValidPatchResponse>> = SingleLiveEvent()

    // Callbacks
    private val validateDeviceCallback = ValidateDeviceCallback()
    /**
     * Each callback is created once and reused. If a method is called again before its previous
     * response arrives, both responses land in the same holder, and whichever arrives last stays.
     */
    private val pairDeviceCallback = PairDeviceCallback()
    private val updateStatusCallback = UpdateStatusCallback()
    private val startMonitoringCallback = StartMonitoringCallback()
    private val validatePatchCallback = ValidatePatchCallback()


    // Callback classes
    private inner class ValidateDeviceCallback : Fetcher.Callback2<Device> {
        override fun onSuccess(result: Device) {
            deviceResult.value = ApiResult.Success(result)
        }

        override fun onError(throwable: Throwable) {
            // Throwable.toString gives the class name and the message. For example, an IOException
            // with message "timeout" becomes "java.io.IOException: timeout".
            deviceResult.value = ApiResult.Failure(throwable.toString())
        }
    }

    private inner class PairDeviceCallback : Fetcher.Callback2<Device> {
        override fun onSuccess(result: Device) {
            pairResult.value = ApiResult.Success(result)
        }

        override fun onError(throwable: Throwable) {
            pairResult.value = ApiResult.Failure(throwable.toString())
        }
    }

    private inner class UpdateStatusCallback : Fetcher.Callback2<UpdateStatusResponse> {
        override fun onSuccess(result: UpdateStatusResponse) {
            updateStatusResult.value = ApiResult.Success(result)
        }

        override fun onError(throwable: Throwable) {
            updateStatusResult.value = ApiResult.Failure(throwable.toString())
        }
    }

    private inner class StartMonitoringCallback : Fetcher.Callback2<Device> {
        override fun onSuccess(result: Device) {
            startMonitoringResult.value = ApiResult.Success(result)
        }

        override fun onError(throwable: Throwable) {
            startMonitoringResult.value = ApiResult.Failure(throwable.toString())
        }
    }

    private inner class ValidatePatchCallback : Fetcher.Callback2<ValidPatchResponse> {
        override fun onSuccess(result: ValidPatchResponse) {
            patchResult.value = ApiResult.Success(result)
        }

        override fun onError(throwable: Throwable) {
            patchResult.value = ApiResult.Failure(throwable.toString())
        }
    }

    // Each call posts Loading, then runs its use case with the matching callback
    fun validateDevice(deviceValidationRequest: DeviceValidationRequest) {
        // viewModelScope runs on the main dispatcher, so Loading is set before fetch is called.
        viewModelScope.launch {
            deviceResult.value = ApiResult.Loading
            validateDeviceUseCase.fetch(deviceValidationRequest, validateDeviceCallback)
        }
    }

    fun startLiveStreaming(liveStreamingTime: LiveStreamingTime) {
        viewModelScope.launch {
            updateStatusResult.value = ApiResult.Loading
            // The LiveStreamingTime is passed through unchanged, and the outcome is reported into
            // updateStatusResult.
            livestreamDeviceUseCase.fetch(liveStreamingTime, updateStatusCallback)
        }
    }

    /**
     * This takes the same DeviceValidationRequest as validateDevice but reports into pairResult.
     * Nothing in this class requires validateDevice to have succeeded before pairing.
     */
    fun pairDevice(deviceValidationRequest: DeviceValidationRequest) {
        viewModelScope.launch {
            pairResult.value = ApiResult.Loading
            pairDeviceUseCase.fetch(deviceValidationRequest, pairDeviceCallback)
        }
    }

    /**
     * startMonitoringUseCase is a MonitoringDeviceUseCase. It takes a DeviceId rather than the
     * validation request used by validateDevice and pairDevice.
     */
    fun startMonitoring(deviceIdRequest: DeviceId) {
        viewModelScope.launch {
            startMonitoringResult.value = ApiResult.Loading
            startMonitoringUseCase.fetch(deviceIdRequest, startMonitoringCallback)
        }
    }

    /**
     * The patch ID goes to the use case as given, since an empty or malformed ID is not checked
     * here.
     */
    fun validatePatch(patchID: String) {
        viewModelScope.launch {
            patchResult.value = ApiResult.Loading
            validateDevicePatchUseCase.fetch(patchID, validatePatchCallback)
        }
    }

}
