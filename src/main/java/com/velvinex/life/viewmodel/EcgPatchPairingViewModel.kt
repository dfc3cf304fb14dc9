/*
 * Runs the ECG patch pairing flow for the UI by wrapping four use cases. Each public method starts
 * one use case in viewModelScope and gets the answer through its own Fetcher.Callback2 object.
 * That callback sends an analytics event, logs, and writes an ApiResult into the matching
 * LiveData. Each call first publishes Loading, and the callback replaces it with Success or
 * Failure. A successful validation or pairing chains into fetchCaseDevices. A successful
 * case-device fetch stores the list and, if the ECG device is still in its pairing stage, marks it
 * connected and calls pairDevice again.
 */
package com.velvinex.life.viewmodel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.velvinex.life.onboarding.view.ScanDeviceFragment
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.json.Json
import com.brinerio.models.Device
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.models.ValidPatchResponse
import com.brinerio.usecase.device.CaseDevicesUseCase
import com.brinerio.usecase.device.PairDeviceUseCase
import com.brinerio.usecase.device.ValidateDeviceUseCase
import com.brinerio.usecase.device.ValidateDevicePatchUseCase
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.livedata.SingleLiveEvent
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

@HiltViewModel
class EcgPatchPairingViewModel @Inject constructor(
    private val validateDeviceUseCase: ValidateDeviceUseCase,
    private val pairDeviceUseCase: PairDeviceUseCase,
    private val validateDevicePatchUseCase: ValidateDevicePatchUseCase,
    private val caseDevicesUseCase: CaseDevicesUseCase
) : ViewModel() {
    /**
     * Prefix for every log line here; it takes ScanDeviceFragment's simple name, so entries from
     * this view model carry that name.
     */
    private val tag = ScanDeviceFragment::class.java.simpleName

    /**
     * Holds the validatePatch outcome: Loading, then Success with the response or Failure with the
     * throwable's toString().
     */
    var validPatchResult: SingleLiveEvent<ApiResult<ValidPatchResponse>> = SingleLiveEvent()

    var validateDeviceResult: SingleLiveEvent<ApiResult<Device>> = SingleLiveEvent()

    /**
     * These two are plain MutableLiveData, so an observer that attaches later still receives the
     * last stored value.
     */
    var pairDeviceResult = MutableLiveData<ApiResult<Device>>()
    var caseDevicesResult = MutableLiveData<ApiResult<Device>>()

    private val deviceValidationCallback = object : Fetcher.Callback2<Device> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData(
                "EcgValidationFailed",
                throwable.message
            )
            AppLogUtilities.logI("$tag Device validation failed and error message ${throwable.message}")
            // Failure carries throwable.toString(), the class name plus message, while the
            // analytics event above gets only the message, which may be null.
            validateDeviceResult.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(device: Device) {
            EventsUtils.sendEventWithData(
                "EcgValidationSuccess",
                Json.gson().toJson(device)
            )
            Timber.d("Device validated Successfully")
            AppLogUtilities.logI("$tag Device validated Successfully")
            // A successful validation publishes Success and triggers the case device refresh.
            validateDeviceResult.value = ApiResult.Success(device)
            // Runs after Success is published, so observers see the validation succeed before
            // caseDevicesResult switches to Loading.
            fetchCaseDevices("")
        }
    }

    private val validPatchCallback = object : Fetcher.Callback2<ValidPatchResponse> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData(
                "ECGValidPatchFail",
                throwable.message
            )
            // This text is logged for every patch-check error, whatever the throwable says.
            AppLogUtilities.logE("$tag Device is already in use, Please select another one.")
            validPatchResult.value = ApiResult.Failure((throwable.toString()))
        }

        override fun onSuccess(validPatchResponse: ValidPatchResponse) {
            // Unlike the other callbacks, this one publishes Success before sending the analytics
            // event.
            validPatchResult.value = ApiResult.Success(validPatchResponse)
            EventsUtils.sendEventWithData(
                "ECGValidPatchSuccess",
                Json.gson().toJson(validPatchResponse)
            )
            Timber.v("Device is valid and available for use.")
            AppLogUtilities.logI("$tag Device is valid and available for use.")
        }

    }

    private val pairDeviceCallback = object : Fetcher.Callback2<Device> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData(
                "EcgPairFailed",
                throwable.message
            )
            AppLogUtilities.logI("$tag Device pairing Failed and error message ${throwable.message}")
            pairDeviceResult.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(device: Device) {
            EventsUtils.sendEventWithData(
                "EcgPairSuccess",
                Json.gson().toJson(device)
            )
            Timber.d("Device paired Successfully")
            AppLogUtilities.logI("$tag Device paired Successfully")
            // The refresh starts before Success is published, so caseDevicesResult is already
            // Loading when pairDeviceResult turns to Success; its own result arrives later through
            // caseDevicesCallback.
            fetchCaseDevices("")
            pairDeviceResult.value = ApiResult.Success(device)
        }
    }

    private val caseDevicesCallback = object : Fetcher.Callback2<List<Device>> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendEventWithData(
                "CaseDevicesFetchedFailed",
                Json.gson().toJson(throwable.message)
            )
            AppLogUtilities.logE("$tag Failed to fetch case device and error message ${throwable.message}")
            caseDevicesResult.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(devices: List<Device>) {
            EventsUtils.sendCaseDevicesApiSuccessEvent("VV330", Json.gson().toJson(devices))
            Timber.d("Case Devices fetched Successfully %s", devices as ArrayList<*>)
            // Both casts expect the use case to deliver an ArrayList. The list is saved under
            // DEVICES_LIST before DeviceUtils.ecgDevice is read on the next line.
            SharedPrefs.put(AppKeys.DEVICES_LIST, devices as ArrayList<Device>)
            val device = DeviceUtils.ecgDevice
            Timber.v("device-id vv330 device %s", device?.id)
            AppLogUtilities.logI("$tag Case Devices fetched Successfully and device-id vv330 device ${device?.id}")

            // An ECG device still in the pairing stage is marked connected and its pairing is resumed
            device?.apply {
                // Only a device still in the pairing stage is set to CONNECTED and sent back
                // through pairing. Any other stage leaves its status unchanged.
                if (isDeviceInPairingOnGoingStage()) {
                    DeviceUtils.updateSelectedDeviceStatus(
                        DeviceConnectionStatus.CONNECTED, id!!
                    )
                    pairOngoingEcgDevice()
                }
            }
            // When the cached list has no ECG device, an empty or ECG-less case list ends in a
            // Failure result.
            caseDevicesResult.value = if (device != null) ApiResult.Success(device)
            else ApiResult.Failure("No ECG device found in case devices")
        }
    }

    /**
     * Reads DeviceUtils.ecgDevice again with !!, so it throws if that returns null. It checks the
     * pairing stage again, then builds a request from the device id and its instance patchId and
     * sends it through pairDevice.
     */
    private fun pairOngoingEcgDevice() {
        val device = DeviceUtils.ecgDevice!!
        if (device.isDeviceInPairingOnGoingStage()) {
            DeviceValidationRequest(device.id!!, device.instance.patchId).apply {
                EventsUtils.sendEventWithData(
                    "EcgPairApiCall",
                    Json.gson().toJson(this)
                )
                Timber.d("++++++Before pair device api : %s", device.deviceAddress)
                AppLogUtilities.logI("$tag Before pair device api : ${device.deviceAddress}")
                pairDevice(this)
            }
        }
    }

    /**
     * Results come back through deviceValidationCallback, and a Success there also starts a
     * case-device refresh.
     */
    fun validateDevice(deviceValidationRequest: DeviceValidationRequest) {
        viewModelScope.launch {
            validateDeviceResult.value = ApiResult.Loading
            validateDeviceUseCase.fetch(deviceValidationRequest, deviceValidationCallback)
        }
    }

    /**
     * The model is passed to the use case unchanged; both internal callers pass an empty string.
     * Loading is set before the coroutine launches, unlike the other three methods.
     */
    fun fetchCaseDevices(model: Any) {
        caseDevicesResult.value = ApiResult.Loading
        viewModelScope.launch {
            caseDevicesUseCase.fetch(model, caseDevicesCallback)
        }
    }

    /**
     * Called by the UI and by pairOngoingEcgDevice. A Success result chains into fetchCaseDevices,
     * which can call this method again while the device stays in its pairing stage.
     */
    fun pairDevice(deviceValidationRequest: DeviceValidationRequest) {
        viewModelScope.launch {
            pairDeviceResult.value = ApiResult.Loading
            pairDeviceUseCase.fetch(deviceValidationRequest, pairDeviceCallback)
        }
    }

    /**
     * The patch ID string goes straight to the use case, and validPatchCallback posts the result
     * into validPatchResult.
     */
    fun validatePatch(patchID: String) {
        viewModelScope.launch {
            validPatchResult.value = ApiResult.Loading
            validateDevicePatchUseCase.fetch(patchID, validPatchCallback)
        }
    }
}
