/*
 * Declares the suspending calls for device records: lookups by type, id or patient, patch and
 * device validation, device replacement, and status updates for lead, battery and live-streaming
 * time. Each method takes a kotlin Continuation last and returns Object, following the
 * suspend-function convention in which the returned value is either the result or the coroutine
 * suspension marker. Most calls take an access token string just before the continuation. The
 * patient-scoped lookups, validatePatch and fetchAllDevices do not.
 */
package com.brirotro.sdk.api3;

import com.brinerio.models.BatteryState;
import com.brinerio.models.ConditionDevicesResponse;
import com.brinerio.models.Device;
import com.brinerio.models.DeviceId;
import com.brinerio.models.DeviceLeadStatus;
import com.brinerio.models.DeviceTypeId;
import com.brinerio.models.DeviceValidationRequest;
import com.brinerio.models.LiveStreamingTime;
import com.brinerio.models.ReplaceDevice;
import com.brinerio.models.UpdateStatusResponse;
import com.brinerio.models.ValidPatchResponse;

import kotlin.coroutines.Continuation;
import com.brirotro.sdk.database.DeviceLeadData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

public interface DeviceSource {
    Object fetchDeviceByType(
            @NotNull DeviceTypeId deviceType,
            @NotNull String accessToken,
            @NotNull Continuation<? super Device> $completion
    );

    /**
     * Sends a batch of DeviceLeadData records and resumes with the raw Response around a
     * ResponseBody rather than a parsed model, so callers read the status and body themselves.
     */
    Object submitDeviceRecords(
            @NotNull ArrayList<DeviceLeadData> deviceLogsRequest,
            @NotNull String accessToken,
            @NotNull Continuation<? super Response<ResponseBody>> $completion
    );

    /**
     * updateDeviceStatus, updateBatteryState, updateLiveStreamingTime and updateLeadStatus all
     * resume with an UpdateStatusResponse and differ only in the request model they send.
     */
    Object updateDeviceStatus(
            @NotNull DeviceId deviceStatusRequest,
            @NotNull String accessToken,
            @NotNull Continuation<? super UpdateStatusResponse> $completion
    );

    Object fetchDeviceById(
            @NotNull DeviceId deviceId,
            @NotNull String accessToken,
            @NotNull Continuation<? super Device> $completion
    );

    Object fetchConditionDevices(
            @NotNull String patientId,
            @NotNull Continuation<? super ConditionDevicesResponse> $completion
    );

    Object validatePatch(
            @NotNull String patchId,
            @NotNull Continuation<? super ValidPatchResponse> $completion
    );

    Object fetchDevices(
            @NotNull String patientId,
            @NotNull Continuation<? super List<Device>> $completion
    );

    /**
     * Resumes with a Device rather than a status response, unlike the update calls.
     */
    Object replaceDevice(
            @NotNull ReplaceDevice replaceDeviceObj,
            @NotNull String accessToken,
            @NotNull Continuation<? super Device> $completion
    );

    Object updateBatteryState(
            @NotNull BatteryState batteryState,
            @NotNull String accessToken,
            @NotNull Continuation<? super UpdateStatusResponse> $completion
    );

    /**
     * validateDevice and checkDeviceValidation take the same request type and token and both
     * resume with a Device, so their signatures alone do not tell them apart.
     */
    Object validateDevice(
            @NotNull DeviceValidationRequest validationRequest,
            @NotNull String accessToken,
            @NotNull Continuation<? super Device> $completion
    );

    /**
     * Unlike fetchDevices, this takes neither a patient id nor an access token.
     */
    Object fetchAllDevices(
            @NotNull Continuation<? super List<Device>> $completion
    );

    Object updateLiveStreamingTime(
            @NotNull LiveStreamingTime liveStreamingTime,
            @NotNull String accessToken,
            @NotNull Continuation<? super UpdateStatusResponse> $completion
    );

    Object checkDeviceValidation(
            @NotNull DeviceValidationRequest deviceValidationRequest,
            @NotNull String accessToken,
            @NotNull Continuation<? super Device> $completion
    );

    Object updateLeadStatus(
            @NotNull DeviceLeadStatus deviceLeadStatusRequest,
            @NotNull String accessToken,
            @NotNull Continuation<? super UpdateStatusResponse> $completion
    );
}
