/*
 * Runs an ECG device replacement and the follow-up refresh of the case's devices, reporting each
 * stage through three LiveData fields as Loading, then Success or Error. replaceDevice publishes a
 * stop-sampling event for the current device and sends a replace request; on success the returned
 * device is stored and a data sync is triggered. syncPatchData reports that a patch's data sync is
 * complete, and its success callback calls fetchCaseDevices. The case-devices callback then stores
 * the device list and publishes a disconnect-all event.
 */
package com.velvinex.life.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.EcgEvents
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceInfo
import com.brinerio.models.EcgDevice
import com.brinerio.models.ReplaceDevice
import com.brinerio.usecase.device.CaseDevicesUseCase
import com.brinerio.usecase.device.ReplaceDeviceUseCase
import com.brinerio.usecase.patient.DataSyncCompleteUseCase
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.result.Result
import com.brirotro.sdk.dialog.ReplaceDeviceDialog
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.util4.StatusLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

@HiltViewModel
class ReplaceDeviceViewModel @Inject constructor(
    private val replaceDeviceUseCase: ReplaceDeviceUseCase,
    private val dataSyncCompleteUseCase: DataSyncCompleteUseCase,
    private val caseDevicesUseCase: CaseDevicesUseCase
) : ViewModel() {
    /**
     * Prefixed to log messages; it takes the dialog's class name, not this ViewModel's.
     */
    private val tag = ReplaceDeviceDialog::class.java.simpleName
    /**
     * Goes Loading then Success(true) or Error for the replace request.
     */
    var replaceDeviceResult: MutableLiveData<Result<Boolean>> = MutableLiveData()
    /**
     * Goes Loading then Success or Error for the sync-complete call started by syncPatchData.
     */
    var dataSyncStatus: MutableLiveData<Result<CaseInititaliseResponse>> = MutableLiveData()
    /**
     * Goes Loading then Success(true) or Error for the case device fetch.
     */
    var replaceStatus: StatusLiveData<Result<Boolean>> = StatusLiveData()

    /**
     * Sets Loading before launching, so observers see it before any callback result; model goes to
     * the use case unchanged.
     */
    fun fetchCaseDevices(model: Any) {
        replaceStatus.value = Result.Loading
        viewModelScope.launch {
            caseDevicesUseCase.fetch(model, caseDevicesCallback)
        }
    }

    /**
     * Does nothing if DeviceUtils.ecgDevice is null, and no LiveData changes in that case.
     */
    fun replaceDevice() {
        val device = DeviceUtils.ecgDevice
        device?.let {dv ->
            val device = EcgDevice(dv.deviceAddress, dv.name, dv.rssi, dv.extras)
            RxBus.publish(EcgEvents(EcgEvents.STOP_SAMPLING, device))
            // Requires the device id to be non-null; otherwise the non-null assertion throws after
            // the stop event but before any request.
            val replaceRequest = ReplaceDevice(dv.id!!, false)
            EventsUtils.sendEventWithData("ReplaceDeviceApiCall", Json.gson().toJson(replaceRequest))
            viewModelScope.launch {
                replaceDeviceResult.value = Result.Loading
                replaceDeviceUseCase.fetch(replaceRequest, replaceDeviceCallback)
            }
        }
    }

    /**
     * On success the order is: store the returned device, trigger a data sync, then emit
     * Success(true).
     */
    private val replaceDeviceCallback = object : Fetcher.Callback2<com.brinerio.models.Device> {
        override fun onError(throwable: Throwable) {
            AppLogUtilities.logI("$tag Replace device failed")
            EventsUtils.sendEventWithData(
                "ReplaceDeviceFailed",
                throwable.toString()
            )
            replaceDeviceResult.value = Result.Error(throwable.toString())
        }

        override fun onSuccess(result: com.brinerio.models.Device) {
            AppLogUtilities.logI("$tag Device replaced Successfully $result")
            EventsUtils.sendEventWithData(
                "DeviceReplacedSuccessfully",
                Json.gson().toJson(result)
            )
            DeviceUtils.updateDevice(result)
            CountryContentProvider.triggerDataSync()
            replaceDeviceResult.value = Result.Success(true)
        }
    }

    /**
     * On success it emits the response and then starts fetchCaseDevices, so replaceStatus goes to
     * Loading next.
     */
    private val dataSyncCallback = object : Fetcher.Callback2<CaseInititaliseResponse> {
        override fun onError(throwable: Throwable) {
            Timber.e("Data sync complete unsuccessful")
            dataSyncStatus.value = Result.Error(throwable.toString())
        }

        override fun onSuccess(result: CaseInititaliseResponse) {
            dataSyncStatus.value = Result.Success(result)
            Timber.d("DataSyncCompleteStatus : $result")
            // refresh the case's device list once the sync is complete
            fetchCaseDevices("")
        }
    }
   /**
    * Handles the list fetched by fetchCaseDevices and reports it through replaceStatus.
    */
   private val caseDevicesCallback = object : Fetcher.Callback2<List<com.brinerio.models.Device>> {
       override fun onError(throwable: Throwable) {
           EventsUtils.sendEventWithData(
               "CaseDevicesFetchedFailed",
               throwable.toString()
           )
           replaceStatus.value =
               Result.Error(throwable.toString())
           AppLogUtilities.logI("$tag Device caseDeviceStatus and Couldn't fetch case devices")
       }

       override fun onSuccess(result: List<com.brinerio.models.Device>) {
           // Clears the stored hardware info before the new device list is saved.
           SharedPrefs.remove(AppKeys.DEVICE_HW_INFO)
           EventsUtils.sendEventWithDataOnDemand(
               "CaseDevicesFetchedSuccessfully",
               Json.gson().toJson(result)
           )
           // The cast requires the use case to deliver an ArrayList; any other List type throws
           // ClassCastException.
           SharedPrefs.put(
               AppKeys.DEVICES_LIST,
               result as ArrayList<com.brinerio.models.Device>
           )
           // Published only after the new list is saved, carrying whatever DeviceUtils.ecgDevice
           // holds at this point, possibly null.
           RxBus.publish(EcgEvents(EcgEvents.DISCONNECT_ALL, DeviceUtils.ecgDevice))
           replaceStatus.value = Result.Success(true)
           AppLogUtilities.logI("$tag Device caseDeviceStatus Success")
       }
   }

    /**
     * Wraps patchId with a true flag in DeviceInfo; success leads on to a case device fetch.
     */
    fun syncPatchData(patchId: String) {
        val info = DeviceInfo(patchId, true)
        viewModelScope.launch {
            dataSyncStatus.value = Result.Loading
            dataSyncCompleteUseCase.fetch(info, dataSyncCallback)
        }
    }
}
