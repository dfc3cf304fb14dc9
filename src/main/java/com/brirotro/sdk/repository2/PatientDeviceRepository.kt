/*
 * Serves DeviceSource by forwarding each call to the injected PatientApi and returning its result
 * unchanged; nothing is cached, checked or caught, so exceptions reach the caller. The
 * DeviceSource method names differ from the PatientApi calls behind them, so the call in each
 * method body decides which endpoint runs.
 */
package com.brirotro.sdk.repository2

import com.brinerio.models.BatteryState
import com.brinerio.models.ConditionDevicesResponse
import com.brinerio.models.Device
import com.brinerio.models.DeviceId
import com.brinerio.models.DeviceLeadStatus
import com.brinerio.models.DeviceTypeId
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.models.LiveStreamingTime
import com.brinerio.models.ReplaceDevice
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.models.ValidPatchResponse
import com.brirotro.sdk.database.DeviceLeadData
import com.brirotro.sdk.api2.PatientApi
import com.brirotro.sdk.api3.DeviceSource
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Response

class PatientDeviceRepository @Inject constructor(
    private val patientApiService: PatientApi
) : DeviceSource {
    override suspend fun fetchDeviceByType(id: DeviceTypeId, token: String): Device {
        return patientApiService.createCaseDevice(id, token)
    }

    /**
     * Unlike the other methods, this returns the raw Retrofit Response, so the caller must check
     * isSuccessful and close the ResponseBody; the whole list goes to a single patchLeadStatus
     * call.
     */
    override suspend fun submitDeviceRecords(fileData: ArrayList<DeviceLeadData>, token: String): Response<ResponseBody> {
        return patientApiService.patchLeadStatus(fileData, token)
    }

    /**
     * Backed by cancelLiveStream, while updateLiveStreamingTime below is backed by
     * startLiveStream; both return UpdateStatusResponse.
     */
    override suspend fun updateDeviceStatus(id: DeviceId, token: String): UpdateStatusResponse {
        return patientApiService.cancelLiveStream(id, token)
    }

    override suspend fun fetchDeviceById(id: DeviceId, token: String): Device {
        return patientApiService.startMonitoring(id, token)
    }

    /**
     * This method and three others with no token parameter (validatePatch, fetchDevices,
     * fetchAllDevices) call PatientApi without a token.
     */
    override suspend fun fetchConditionDevices(id: String): ConditionDevicesResponse {
        return patientApiService.getConditionDevices(id)
    }

    override suspend fun validatePatch(serialNumber: String): ValidPatchResponse {
        return patientApiService.validatePatch(serialNumber)
    }

    override suspend fun fetchDevices(patientId: String): List<Device> {
        return patientApiService.getCaseDevices(patientId)
    }

    override suspend fun replaceDevice(device: ReplaceDevice, token: String): Device {
        return patientApiService.replaceDevice(device, token)
    }

    override suspend fun updateBatteryState(device: BatteryState, token: String): UpdateStatusResponse {
        return patientApiService.updateBatteryStatus(device, token)
    }

    /**
     * validateDevice and checkDeviceValidation take the same request type but go to addDevice and
     * pairDevice respectively.
     */
    override suspend fun validateDevice(request: DeviceValidationRequest, token: String): Device {
        return patientApiService.addDevice(request, token)
    }

    override suspend fun fetchAllDevices(): List<Device> {
        return patientApiService.getDevices()
    }

    override suspend fun updateLiveStreamingTime(streamingData: LiveStreamingTime, token: String): UpdateStatusResponse {
        return patientApiService.startLiveStream(streamingData, token)
    }

    override suspend fun checkDeviceValidation(deviceRequest: DeviceValidationRequest, token: String): Device {
        return patientApiService.pairDevice(deviceRequest, token)
    }

    /**
     * Backed by patchLeadOffStatus for a single DeviceLeadStatus, while submitDeviceRecords sends
     * a list of DeviceLeadData.
     */
    override suspend fun updateLeadStatus(leadStatus: DeviceLeadStatus, token: String): UpdateStatusResponse {
        return patientApiService.patchLeadOffStatus(leadStatus, token)
    }
}
