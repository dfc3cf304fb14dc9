/*
 * Declares the patient-side REST calls as Retrofit suspend functions: the final Continuation
 * parameter makes Retrofit run each one as a coroutine call, and the Object return carries the
 * decoded result or the suspension marker. Most calls are keyed by a case id in the path and cover
 * the customer profile, case setup, device pairing and monitoring, vitals, alarms, notifications
 * and reports. Methods typed with Response<...> give the caller the status code and headers
 * instead of throwing on a non-2xx reply, while the others throw Retrofit's HttpException. Paths
 * are relative and resolve against the base URL the Retrofit instance was built with.
 */
package com.brirotro.sdk.api2;

import com.brinerio.models.ActivityEventType;
import com.brinerio.models.ActivityMasterData;
import com.brinerio.models.BatteryState;
import com.brinerio.models.BpErrorResponse;
import com.brinerio.models.BpStatusResponse;
import com.brinerio.models.CaseDetails;
import com.brinerio.models.CaseInitialiseRequest;
import com.brinerio.models.CaseInititaliseResponse;
import com.brinerio.models.ConditionDevicesResponse;
import com.brinerio.models.Customer;
import com.brinerio.models.CustomerCallBack;
import com.brinerio.models.Device;
import com.brinerio.models.DeviceId;
import com.brinerio.models.DeviceInfo;
import com.brinerio.models.DeviceLeadStatus;
import com.brinerio.models.DeviceTypeId;
import com.brinerio.models.DeviceValidationRequest;
import com.brinerio.models.Diagnosis;
import com.brinerio.models.GuestUserDetails;
import com.brinerio.models.HealthRecordsModel;
import com.brinerio.models.LiveStreamingTime;
import com.brinerio.models.LocalAlarms;
import com.brinerio.models.MarkActivityResponse;
import com.brinerio.models.MedicalDetailsQuestionsMaster;
import com.brinerio.models.MedicalHistoryDetails;
import com.brinerio.models.PageContentDataResponse;
import com.brinerio.models.Patient;
import com.brinerio.models.PatientModel;
import com.brinerio.models.PatientsByMobileNumberItem;
import com.brinerio.models.ReferAFriendModel;
import com.brinerio.models.RegisterUser;
import com.brinerio.models.ReplaceDevice;
import com.brinerio.models.ReportsDetails;
import com.brinerio.models.StopMonitoringModel;
import com.brinerio.models.StopMonitoringReason;
import com.brinerio.models.SupportDetailResponse;
import com.brinerio.models.TimeDuration;
import com.brinerio.models.UpdateStatusResponse;
import com.brinerio.models.UpdatedCustomer;
import com.brinerio.models.ValidPatchResponse;
import com.brinerio.models.VigoReports;
import com.brinerio.models.VitalDataResponse;
import kotlin.coroutines.Continuation;
import com.brirotro.sdk.database.DeviceLeadData;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

public interface PatientApi {

    /**
     * Posts the alarm settings for the case and decodes them back as the server returns them;
     * getLocalAlarms reads the same path with GET. A null id makes Retrofit throw
     * IllegalArgumentException before any request is sent, and the same holds for every other path
     * value here.
     */
    @POST("patient/case/{id}/localAlarms")
    Object saveLocalAlarms(
        @Body @NotNull LocalAlarms localAlarms,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super LocalAlarms> continuation);

    /**
     * Shares the PATCH patient/customer route with updatePatient, which sends a PatientModel and
     * decodes an UpdatedCustomer, so a change to that endpoint's contract has to be reflected in
     * both methods.
     */
    @PATCH("patient/customer")
    Object updateCustomer(@Body @Nullable RegisterUser user, @NotNull Continuation<? super Customer>continuation);

    @GET("patient/case/diagnoses")
    Object getDiagnoses(@NotNull Continuation<? super List<Diagnosis>> continuation);

    /**
     * Creates a device for the case from a device type id alone; pairDevice and addDevice send a
     * DeviceValidationRequest instead.
     */
    @POST("patient/case/{caseId}/createCaseDevice")
    Object createCaseDevice(@Body @NotNull DeviceTypeId deviceTypeId, @Path("caseId") @NotNull String caseId, @NotNull Continuation<? super Device>continuation);

    /**
     * Sends a whole list of lead entries in one POST and decodes nothing, so the caller gets the
     * raw ResponseBody inside Response and must judge success from the status code.
     */
    @POST("patient/case/{id}/patchLeadStatus")
    Object patchLeadStatus(
        @Body @NotNull ArrayList<DeviceLeadData> entries,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Wrapped in Response, so a rejected registration comes back as a status code and error body
     * rather than as an exception.
     */
    @POST("patient/auth/register")
    Object registerPatient(@Body @NotNull RegisterUser registerUser, @NotNull Continuation<? super Response<Patient>>continuation);

    @POST("patient/case/{id}/vitalSummary")
    Object getVitalSummary(@Body @Nullable TimeDuration timeDuration, @Path("id") @Nullable String id, @NotNull Continuation<? super VitalDataResponse> continuation);

    /**
     * PATCHes medical data onto the case and returns the updated CaseDetails;
     * getCaseMedicalDetails reads medical history back as a different type, MedicalHistoryDetails.
     */
    @PATCH("patient/case/{caseId}/medical")
    Object updateHealthRecords(
        @Body @Nullable HealthRecordsModel healthRecordsModel,
        @Path("caseId") @Nullable String caseId,
        @NotNull Continuation<? super CaseDetails> continuation);


    @GET("patient/case/{id}/localAlarms")
    Object getLocalAlarms(@Path("id") @Nullable String id, @NotNull Continuation<? super LocalAlarms> continuation);

    @POST("patient/case/{caseId}/device/cancelLiveStream")
    Object cancelLiveStream(@Body @Nullable DeviceId deviceId, @Path("caseId") @Nullable String caseId, @NotNull Continuation<? super UpdateStatusResponse> continuation);

    /**
     * Returns the full case as CaseInititaliseResponse, the same type that getCases, updateCase
     * and both initialize calls decode, so one case model serves all of them.
     */
    @POST("patient/case/{id}/device/dataSyncCompletedVV")
    Object completeDataSync(@Body @Nullable DeviceInfo info, @Path("id") @Nullable String id, @NotNull Continuation<? super CaseInititaliseResponse> continuation);

    /**
     * Wrapped in Response, so the caller checks the status itself; getPastCases returns the list
     * of past cases as plain CaseDetails.
     */
    @GET("patient/case")
    Object getCases(@NotNull Continuation<? super Response<CaseInititaliseResponse>> continuation);

    @POST("patient/case/{id}/device/startmonitoring")
    Object startMonitoring(
        @Body @Nullable DeviceId deviceId,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super Device> continuation);

    @GET("patient/case/past")
    Object getPastCases(@NotNull Continuation<? super List<CaseDetails>> continuation);

    /**
     * Posts to the same patient/case/initialize route as initializeCase, but with a PatientModel
     * body; both decode CaseInititaliseResponse, so the server has to accept either body shape.
     */
    @POST("patient/case/initialize")
    Object initializeCaseForPatient(
        @Body @NotNull PatientModel patientModel,
        @NotNull Continuation<? super CaseInititaliseResponse> continuation);

    @GET("patient/customer")
    Object getCustomer(@NotNull Continuation<? super Customer>continuation);

    @POST("patient/case/{caseId}/stopmonitoring")
    Object stopMonitoring(
        @Body @NotNull StopMonitoringModel stopMonitoringModel,
        @Path("caseId") @NotNull String caseId,
        @NotNull Continuation<? super UpdateStatusResponse> continuation);

    /**
     * Sits under patient/conditions rather than patient/case, but is still keyed by the case id.
     */
    @GET("patient/conditions/{caseID}")
    Object getConditionDevices(@Path("caseID") @NotNull String caseId, @NotNull Continuation<? super ConditionDevicesResponse> continuation);

    @GET("patient/case/stopmonitoring/reasons")
    Object getStopMonitoringReasons(@NotNull Continuation<? super List<StopMonitoringReason>> continuation);

    @PATCH("patient/case/{caseID}")
    Object updateCase(
        @Body @NotNull CaseInitialiseRequest caseInitialiseRequest,
        @Path("caseID") @NotNull String caseId,
        @NotNull Continuation<? super CaseInititaliseResponse> continuation);

    @GET("patient/case/{id}/getCaseMedicalDetails")
    Object getCaseMedicalDetails(@Path("id") @Nullable String id, @NotNull Continuation<? super MedicalHistoryDetails> continuation);

    @GET("patient/deviceInstance/validatePatch")
    Object validatePatch(@Query("patchId") @NotNull String patchId, @NotNull Continuation<? super ValidPatchResponse> continuation);

    @GET("patient/case/{caseId}/device")
    Object getCaseDevices(@Path("caseId") @NotNull String caseId, @NotNull Continuation<? super List<Device>> continuation);

    /**
     * getActivityEventMaster on a sibling path reads the ActivityMasterData for the same case.
     */
    @POST("patient/case/{caseId}/event")
    Object markActivityEvent(
        @Body @Nullable ActivityEventType activityEventType,
        @Path("caseId") @Nullable String caseId,
        @NotNull Continuation<? super MarkActivityResponse> continuation);

    @GET("patient/case/{caseId}/getActivityEventMaster")
    Object getActivityEventMaster(@Path("caseId") @Nullable String caseId, @NotNull Continuation<? super ActivityMasterData> continuation);

    /**
     * vitalCode=BP is fixed in the path, so this call only covers BP requests; submitBpError
     * PATCHes the same vitalRequest path.
     */
    @GET("patient/case/{id}/vitalRequest?vitalCode=BP")
    Object getBpStatus(@Path("id") @Nullable String id, @NotNull Continuation<? super BpStatusResponse> continuation);

    @POST("patient/case/{id}/device/replace")
    Object replaceDevice(
        @Body @NotNull ReplaceDevice replaceDevice,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super Device> continuation);

    /**
     * Both support calls decode a CustomerCallBack: this one posts a ReferAFriendModel to
     * patient/support, and referGuest posts a GuestUserDetails to its referCustomer subpath.
     */
    @POST("patient/support")
    Object submitSupport(
        @Body @NotNull ReferAFriendModel referAFriendModel,
        @NotNull Continuation<? super CustomerCallBack> continuation);

    /**
     * The number goes into the path and the country code into the query, e.g. phoneNumber 5551234
     * with countryCode 91 requests patient/customer/5551234?countryCode=91, and the reply is a
     * list.
     */
    @GET("patient/customer/{phoneNumber}")
    Object getPatientsByPhone(
        @Path("phoneNumber") @NotNull String phoneNumber,
        @Query("countryCode") @NotNull String countryCode,
        @NotNull Continuation<? super List<PatientsByMobileNumberItem>> continuation);

    @POST("patient/case/{id}/batteryStatus")
    Object updateBatteryStatus(
        @Body @NotNull BatteryState batteryState,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super UpdateStatusResponse> continuation);

    @GET("patient/medicalDetails")
    Object getMedicalDetailsQuestions(@NotNull Continuation<? super MedicalDetailsQuestionsMaster> continuation);

    @POST("patient/case/initialize")
    Object initializeCase(
        @Body @NotNull CaseInitialiseRequest caseInitialiseRequest,
        @NotNull Continuation<? super CaseInititaliseResponse> continuation);

    @GET("patient/case/{patientCase}/reports")
    Object getCaseReports(@Path("patientCase") @Nullable String patientCase, @NotNull Continuation<? super ReportsDetails> continuation);

    @POST("patient/support/referCustomer")
    Object referGuest(
        @Body @NotNull GuestUserDetails guestUserDetails,
        @NotNull Continuation<? super CustomerCallBack> continuation);

    /**
     * Response<Unit> discards any body, so the caller judges the delete by status code alone; both
     * path values must be non-null at run time.
     */
    @DELETE("patient/case/{caseID}/notification/{notificationId}")
    Object deleteNotification(
        @Path("caseID") @Nullable String caseId,
        @Path("notificationId") @NotNull String notificationId,
        @NotNull Continuation<? super Response<Unit>> continuation);

    /**
     * Posts the same DeviceValidationRequest as addDevice, but to the device/pair subpath instead
     * of device itself; both decode the resulting Device.
     */
    @POST("patient/case/{caseId}/device/pair")
    Object pairDevice(@Body @Nullable DeviceValidationRequest deviceValidationRequest, @Path("caseId") @Nullable String caseId, @NotNull Continuation<? super Device> continuation);

    @GET("patient/device")
    Object getDevices(@NotNull Continuation<? super List<Device>> continuation);

    /**
     * type=EVENT is fixed in the path, so only event notifications are listed; deleteNotification
     * removes one of them by its id.
     */
    @GET("patient/case/{caseID}/notification?type=EVENT")
    Object getEventNotifications(@Path("caseID") @Nullable String caseId, @NotNull Continuation<? super List<SupportDetailResponse>> continuation);

    /**
     * cancelLiveStream posts a DeviceId to the sibling cancelLiveStream path of the same case.
     */
    @POST("patient/case/{id}/device/liveStream")
    Object startLiveStream(@Body @Nullable LiveStreamingTime liveStreamingTime, @Path("id") @Nullable String id, @NotNull Continuation<? super UpdateStatusResponse> continuation);

    @POST("patient/case/{caseId}/device")
    Object addDevice(@Body @Nullable DeviceValidationRequest deviceValidationRequest, @Path("caseId") @Nullable String caseId, @NotNull Continuation<? super Device> continuation);

    /**
     * Unlike patchLeadStatus, which sends a list and returns the raw reply, this posts a single
     * DeviceLeadStatus and decodes an UpdateStatusResponse.
     */
    @POST("patient/case/{id}/patchLeadOffStatus")
    Object patchLeadOffStatus(
        @Body @NotNull DeviceLeadStatus deviceLeadStatus,
        @Path("id") @Nullable String id,
        @NotNull Continuation<? super UpdateStatusResponse> continuation);

    @GET("patient/customer/reports/abc")
    Object getVigoReports(@NotNull Continuation<? super VigoReports> continuation);



    @GET("patient/pageContent?client=VIGO_LIFE&expired=false")
    Object getPageContent(
        @Header("apikey") @NotNull String apiKey,
        @Query("contentType") @NotNull String contentType,
        @Query("category") @NotNull String category,
        @Query("feature") @NotNull String feature,
        @NotNull Continuation<? super PageContentDataResponse>continuation);


    /**
     * Fetches a customer by uhid, whereas getCustomer on patient/customer takes no identifier.
     */
    @GET("patient/customer/uhid/{uhid}")
    Object getCustomerByUhid(@Path("uhid") @NotNull String uhid, @NotNull Continuation<? super Customer>continuation);


    @PATCH("patient/customer")
    Object updatePatient(
        @Body @NotNull PatientModel patientModel,
        @NotNull Continuation<? super UpdatedCustomer>continuation);

    /**
     * The Continuation is typed Object, so the caller receives no typed model for this PATCH.
     */
    @PATCH("patient/case/{caseID}/vitalRequest")
    Object submitBpError(
        @Body @NotNull BpErrorResponse bpErrorResponse,
        @Path("caseID") @NotNull String caseId,
        @NotNull Continuation<Object>continuation);
}
