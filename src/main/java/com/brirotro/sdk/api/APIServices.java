/*
 * Declares the Retrofit HTTP endpoints the SDK calls. A Retrofit instance turns this interface
 * into an implementation whose methods build requests from the annotations. Each relative path is
 * resolved against the configured base URL, {name} placeholders are filled from the matching @Path
 * arguments, @Query arguments are appended to the query string, and @Body objects are serialized
 * by the registered converter. Methods returning Observable send the request when subscribed and
 * need an RxJava call adapter, while methods returning Call leave execution to the caller through
 * execute or enqueue. Several endpoints are declared twice, with different return types or query
 * parameters.
 */
package com.brirotro.sdk.api;

import com.brinerio.models.AccessTokenRequest;
import com.brinerio.models.AccessTokenResponse;
import com.brinerio.models.AcknowledgementData;
import com.brinerio.models.ActivityEventType;
import com.brinerio.models.ActivityMasterData;
import com.brinerio.models.Appointment;
import com.brinerio.models.AppointmentState;
import com.brinerio.models.BatteryInfo;
import com.brinerio.models.BpDataDetails;
import com.brinerio.models.BpMeasureInput;
import com.brinerio.models.BpMeasureInstance;
import com.brinerio.models.CancelLiveSteamingRequest;
import com.brinerio.models.Case;
import com.brinerio.models.CaseConfig;
import com.brinerio.models.CaseDetails;
import com.brinerio.models.CaseInititaliseResponse;
import com.brinerio.models.Customer;
import com.brinerio.models.CustomerCallBack;
import com.brinerio.models.Device;
import com.brinerio.models.DeviceConnectTime;
import com.brinerio.models.DeviceInfo;
import com.brinerio.models.DeviceLeadStatus;
import com.brinerio.models.DeviceResponse;
import com.brinerio.models.DeviceValidationRequest;
import com.brinerio.models.DoctorAppointmentData;
import com.brinerio.models.DoctorData;
import com.brinerio.models.FeedBackSubmission;
import com.brinerio.models.FeedbackMaster;
import com.brinerio.models.FeedbackResponse;
import com.brinerio.models.HealthRecordsModel;
import com.brinerio.models.IntermitentReportResponse;
import com.brinerio.models.IntermittentReportRequest;
import com.brinerio.models.LastSequence;
import com.brinerio.models.LatestFeedback;
import com.brinerio.models.LiveStreamingTime;
import com.brinerio.models.LocationUpdatingRequest;
import com.brinerio.models.MarkActivityResponse;
import com.brinerio.models.MasterData;
import com.brinerio.models.MedicalDetailsQuestionsMaster;
import com.brinerio.models.MedicalHistoryDetails;
import com.brinerio.models.MissingPacketProcessedTime;
import com.brinerio.models.NotificationResponse;
import com.brinerio.models.OrderNowDetails;
import com.brinerio.models.OrderNowResponse;
import com.brinerio.models.PageContentDataResponse;
import com.brinerio.models.PatchBroadCastConfigRequest;
import com.brinerio.models.PatchRecordingStartTime;
import com.brinerio.models.Patient;
import com.brinerio.models.PatientDetails;
import com.brinerio.models.Patients;
import com.brinerio.models.PatientsByMobileNumber;
import com.brinerio.models.PlanSummaryResponse;
import com.brinerio.models.PlatformPartner;
import com.brinerio.models.RecordingTimeResponse;
import com.brinerio.models.ReferAFriendModel;
import com.brinerio.models.RegisterUser;
import com.brinerio.models.ReportsDetails;
import com.brinerio.models.SelectedOption;
import com.brinerio.models.Stage;
import com.brinerio.models.StopMonitoringModel;
import com.brinerio.models.SummaryDetails;
import com.brinerio.models.SupportDetailResponse;
import com.brinerio.models.SymptomCheckerAnswerResponse;
import com.brinerio.models.SymptomCheckerData;
import com.brinerio.models.SymptomCheckerDetails;
import com.brinerio.models.SymptomCheckerInstance;
import com.brinerio.models.SymptomQuestion;
import com.brinerio.models.UpdateReadNotificationModel;
import com.brinerio.models.UpdateReadNotificationResponse;
import com.brinerio.models.UpdateStatusResponse;
import com.brinerio.models.VigoReports;
import com.brinerio.models.VitalDataDetailResponse;
import com.brinerio.models.VitalDataResponse;
import com.brinerio.models.VitalType;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIServices {
	/**
	 * Posts the device validation request to the pair sub-path. validateDevice sends the same body
	 * type to the device path without /pair, and getNextDevice issues a GET on this same pair
	 * path.
	 */
	@POST("patient/case/{caseId}/device/pair")
	Observable<DeviceResponse> pairDevice(@Body DeviceValidationRequest deviceValidationRequest, @Path("caseId") String caseId);

	@GET("patient/case/activeCaseDoctor")
	Observable<DoctorData> getCaseDoctor();

	/**
	 * The status value is substituted into the path right after the literal text status=, so it
	 * travels as part of the URL path rather than as a query parameter, and Retrofit URL-encodes
	 * it as a path value.
	 */
	@PUT("v1/pacman/patch/{patchId}/status={status}")
	Observable<UpdateStatusResponse> updatePatchStatus(@Path("patchId") String patchId, @Path("status") String status);

	/**
	 * Response<Void> discards any body and exposes only status and headers. Because the response
	 * is wrapped, a non-2xx status arrives as an emitted Response instead of an error signal.
	 */
	@POST("patient/case/{caseId}/device/cancelLiveStream")
	Observable<Response<Void>> cancelLiveStreaming(@Body CancelLiveSteamingRequest request, @Path("caseId") String caseId);

	@GET("patient/platformPartner")
	Observable<PlatformPartner> getPlatformPartner();

	/**
	 * The mobile number goes into the path and countryCode into the query string. Retrofit leaves
	 * out a query parameter whose value is null.
	 */
	@GET("patient/customer/{mobileNumber}")
	Observable<PatientsByMobileNumber> getPatientsByMobileNumber(@Path("mobileNumber") String mobileNumber, @Query("countryCode") String countryCode);

	/**
	 * Returns a Call, so nothing is sent until the caller runs execute or enqueue. A Call instance
	 * can be run only once, so a retry needs clone().
	 */
	@POST("patient/case/{id}/device/liveStream")
	Call<UpdateStatusResponse> updateLiveStreamingTime(@Body LiveStreamingTime caseInstance, @Path("id") String caseId);

	@PATCH("patient/patientcase/{caseId}/addPatient")
	Observable<CaseDetails> addPatientToCase(@Body PatientDetails patients, @Path("caseId") String caseId);

	@GET("patient/customer/alerts")
	Observable<NotificationResponse> fetchNotifications();

	@GET("patient/case/{caseId}/getActivityEventMaster")
	Observable<ActivityMasterData> getUserActivitiesMasterData(@Path("caseId") String caseId);

	@GET("patient/appointment/{appointmentId}/getVideoFeedbackMaster")
	Observable<FeedbackMaster> getVideoFeedbackMaster(@Path("appointmentId") String appointmentId);

	@POST("patient/case/{caseId}/stopmonitoring")
	Observable<UpdateStatusResponse> stopMonitoring(@Body StopMonitoringModel model, @Path("caseId") String caseId);

	@POST("patient/appointment/twilioToken")
	Observable<AccessTokenResponse> getAccessToken(@Body AccessTokenRequest request);

	/**
	 * perPage is a primitive int and so is always sent, while type is left out when null.
	 * getAllSupportDetails hits the same path with neither parameter.
	 */
	@GET("patient/case/{caseID}/notification")
	Observable<List<SupportDetailResponse>> getNotifications(@Path("caseID") String caseID, @Query("type") String type, @Query("perPage") int perPage);

	@GET("patient/case/{caseId}/symptomCheckerInstance")
	Observable<SymptomCheckerInstance> getSymptomCheckerInstance(@Path("caseId") String caseId);

	@GET("patient/case/{id}/getCaseMedicalDetails")
	Observable<MedicalHistoryDetails> getMedicalDataDetailsMaster(@Path("id") String caseID);

	@POST("patient/auth/register")
	Observable<Patient> registerUser(@Body RegisterUser object);

	@GET("patient/case/{caseId}/symptomChecker/question")
	Observable<SymptomQuestion> getRootQuestion(@Path("caseId") String caseId);

	/**
	 * Same GET as getLatestDevices, but this form sends the request at subscription time and sends
	 * it again for every new subscriber.
	 */
	@GET("patient/case/{caseId}/device")
	Observable<List<Device>> getDevices(@Path("caseId") String caseId);

	@GET("v1/patient/patient/{patientId}")
	Observable<PatientDetails> getPatient(@Path("patientId") String patientId);

	/**
	 * Call<Void> ignores the response body, so the caller learns the outcome only from the
	 * Response status or a failure callback.
	 */
	@POST("patient/case/{caseId}/broadcastJson")
	Call<Void> saveBroadCast(@Body PatchBroadCastConfigRequest body, @Path("caseId") String caseID);

	@GET("patient/case/{caseId}/getQuestionForCondition/{questionId}")
	Observable<SymptomQuestion> getQuestionById(@Path("caseId") String caseId, @Path("questionId") String questionId);

	/**
	 * Same POST as getVitalDetails, differing only in the type the response is converted into.
	 * page and perPage are always sent because they are primitive ints.
	 */
	@POST("patient/case/{caseId}/vitalDetails")
	Observable<BpDataDetails> getBpVitalDetails(@Body VitalType vitalType, @Path("caseId") String caseId, @Query("page") int page, @Query("perPage") int perPage);

	@PATCH("patient/appointment/{appointmentId}/connect")
	Observable<Appointment> updateConnected(@Path("appointmentId") String appointmentId);

	@GET("patient/appointment/{appointmentId}/status")
	Observable<AppointmentState> getAppointmentStatus(@Path("appointmentId") String appointmentId);

	@POST("patient/case/{caseId}/device")
	Observable<DeviceResponse> validateDevice(@Body DeviceValidationRequest deviceValidationRequest, @Path("caseId") String caseId);

	@POST("patient/case/{id}/intermitentReport")
	Observable<IntermitentReportResponse> intermitentReport(@Body IntermittentReportRequest intermittentReportRequest, @Path("id") String caseId);

	/**
	 * Call form, like updateLiveStreamingTime: the caller must execute or enqueue it exactly once.
	 */
	@POST("patient/case/{id}/batteryStatus")
	Call<UpdateStatusResponse> updateBatteryInfo(@Body BatteryInfo batteryInfo, @Path("id") String caseId);

	@GET("patient/customer")
	Observable<Customer> getUser();

	@POST("patient/case/{caseId}/device/finish")
	Call<UpdateStatusResponse> updateRetrievingFinishedStatus(@Body LastSequence lastSequence, @Path("caseId") String caseId);

	@GET("patient/users/patient")
	Observable<Patients> getPatients();

	@POST("v1/patch/initialize")
	Observable<RecordingTimeResponse> initializePackMan(@Body PatchRecordingStartTime body);

	@POST("patient/feedBack")
	Observable<FeedbackResponse> submitV2Feedback(@Body LatestFeedback latestFeedback);

	@GET("patient/caseconfig")
	Observable<List<CaseConfig>> getCaseConfig();

	@POST("patient/case/{id}/patchLeadOffStatus")
	Observable<UpdateStatusResponse> updateLeadStatus(@Body DeviceLeadStatus deviceLeadStatus, @Path("id") String caseId);

	@GET("patient/appointment/{appointmentId}")
	Observable<Appointment> getAppointmentDetail(@Path("appointmentId") String appointmentId);

	@POST("patient/case/{caseId}/event")
	Observable<MarkActivityResponse> markEventOrActivity(@Body ActivityEventType body, @Path("caseId") String caseId);

	@PATCH("patient/appointment/{appointmentId}/disconnect")
	Observable<Appointment> updateDisConnected(@Path("appointmentId") String appointmentId);

	@POST("patient/case/{id}/device/dataSyncCompletedVV")
	Observable<CaseInititaliseResponse> updateDataSyncComplete(@Body DeviceInfo deviceInfo, @Path("id") String caseId);

	@GET("patient/case/{caseId}/allSymptomCheckerInstance")
	Observable<List<SymptomCheckerInstance>> getAllSymptomCheckerInstance(@Path("caseId") String caseId);

	/**
	 * Call form of getDevices, for callers that run the request themselves, for example
	 * synchronously with execute on a background thread.
	 */
	@GET("patient/case/{caseId}/device")
	Call<List<Device>> getLatestDevices(@Path("caseId") String caseId);

	@PATCH("patient/case/{caseId}/medical")
	Observable<CaseDetails> updateHealthRecord(@Body HealthRecordsModel healthRecordsModel, @Path("caseId") String caseId);

	/**
	 * A single labels string is sent as the label query parameter. A null value drops the
	 * parameter.
	 */
	@GET("patient/master/healthrecords")
	Observable<List<MasterData>> getHealthRecordsMasterData(@Query("label") String labels);

	@POST("patient/case/{caseId}/symptomChecker/question")
	Observable<SymptomCheckerAnswerResponse> saveAnswer(@Body SelectedOption selectedOption, @Path("caseId") String caseId);

	@GET("patient/customer/reports/abc")
	Observable<VigoReports> getReportsForCustomer();

	@GET("patient/case/{patientCase}/reports")
	Observable<ReportsDetails> getReports(@Path("patientCase") String caseID);

	@POST("patient/support/referCustomer")
	Observable<CustomerCallBack> guestReferAFriend(@Body ReferAFriendModel referAFriendModel);

	@POST("patient/support")
	Observable<CustomerCallBack> referAFriend(@Body ReferAFriendModel referAFriendModel);

	@GET("patient/case/{caseId}/analysis/symptomCheckerDetails")
	Observable<SymptomCheckerDetails> getAllSymptomCheckerDetails(@Path("caseId") String caseId, @Query("page") int page, @Query("perPage") int perPage);

	@POST("patient/case/initialize")
	Observable<CaseDetails> createCase(@Body Case caseInstance);

	/**
	 * Wrapping in Response lets the caller read the status code and headers. A non-2xx reply is
	 * emitted as a Response rather than failing the Observable, so callers have to check
	 * isSuccessful themselves.
	 */
	@GET("patient/case")
	Observable<Response<CaseInititaliseResponse>> getActiveCase();

	@GET("patient/case/{caseId}/GetAllVitalLatestData")
	Observable<VitalDataResponse> getAllVitalsLatestData(@Path("caseId") String caseId);

	/**
	 * Same path as getNotifications, but with no type or perPage, so the request carries no query
	 * string.
	 */
	@GET("patient/case/{caseID}/notification")
	Observable<List<SupportDetailResponse>> getAllSupportDetails(@Path("caseID") String caseID);

	@POST("patient/order")
	Observable<OrderNowResponse> callMeBackForOrder(@Body OrderNowDetails orderNowDetails);

	/**
	 * The relative URL already carries fixed client and expired query parameters. contentType,
	 * category and feature are appended after them, and each is dropped when null.
	 */
	@GET("patient/pageContent?client=SMART_HEART&expired=false")
	Observable<PageContentDataResponse> getPageContentData(@Query("contentType") String contentType, @Query("category") String category, @Query("feature") String feature);

	@GET("patient/support")
	Observable<CustomerCallBack> initiateCallMeBack();

	@GET("patient/case/{caseId}/getfeedbackMaster")
	Observable<FeedbackMaster> getFeedbackMaster(@Path("caseId") String caseId);

	@POST("patient/case/{id}/device/connect")
	Call<UpdateStatusResponse> updateLastDeviceDisconnectTime(@Body DeviceConnectTime caseInstance, @Path("id") String caseId);

	@POST("patient/case/{caseId}/vitalDetails")
	Observable<VitalDataDetailResponse> getVitalDetails(@Body VitalType vitalType, @Path("caseId") String caseId, @Query("page") int pageNo, @Query("perPage") int perPage);

	@PATCH("patient/appointment/{appointmentId}")
	Observable<Appointment> updateLocation(@Path("appointmentId") String appointmentId, @Body LocationUpdatingRequest body);

	@GET("patient/case/{caseId}/analysis/summary")
	Observable<SummaryDetails> getSummary(@Path("caseId") String caseId, @Query("page") int page, @Query("perPage") int perPage);

	@GET("patient/case/{caseId}/analysis/symptomChecker")
	Observable<SymptomCheckerData> getAllSymptomCheckerLatestData(@Path("caseId") String caseId);

	@PATCH("patient/patientcase/{patientCaseID}/stage")
	Observable<RecordingTimeResponse> updateStartTime(@Body Stage body, @Path("patientCaseID") String id);

	/**
	 * The path ends with a slash, so the request URL differs from the one getAppointmentDetail and
	 * updateLocation build for the same appointment id.
	 */
	@PATCH("patient/appointment/{appointmentId}/")
	Observable<UpdateStatusResponse> submitVideoFeedback(@Body FeedBackSubmission feedBackSubmission, @Path("appointmentId") String appointmentId);

	@POST("patient/case/{id}/applicationAcknowledgement")
	Call<UpdateStatusResponse> acknowledgePushNotification(@Body AcknowledgementData acknowledgementData, @Path("id") String caseId);

	/**
	 * Sends a RegisterUser body, the same type registerUser posts, and converts the reply into a
	 * Customer like getUser.
	 */
	@PATCH("patient/customer")
	Observable<Customer> updateUser(@Body RegisterUser customer);

	@POST("patient/case/{caseId}/isBPReadingPending")
	Observable<BpMeasureInstance> getBpMeasureInstance(@Path("caseId") String caseId, @Body BpMeasureInput bpMeasureIput);

	/**
	 * GET on the pair path that pairDevice POSTs to. The reply is converted into a single Device.
	 */
	@GET("patient/case/{caseId}/device/pair")
	Observable<Device> getNextDevice(@Path("caseId") String caseId);

	@PATCH("patient/customer/alerts")
	Observable<UpdateReadNotificationResponse> updateReadNotification(@Body UpdateReadNotificationModel updateReadNotificationModel);

	@GET("patient/appointment")
	Observable<DoctorAppointmentData> getAppointments(@Query("status") String status);

	@GET("patient/case/{id}/medical")
	Observable<MedicalDetailsQuestionsMaster> getMedicalDetailsMaster(@Path("id") String caseId);

	@GET("patient/case/past")
	Observable<List<CaseDetails>> getCases();

	@GET("patient/customer/plan")
	Observable<PlanSummaryResponse> getPlans();

	/**
	 * Uses the v1 prefix like updatePatchStatus and initializePackMan, and is resolved against the
	 * same base URL as the patient paths.
	 */
	@POST("v1/pacman/request/{requestId}/markasprocessed")
	Observable<UpdateStatusResponse> updateRequestStatus(@Body MissingPacketProcessedTime body, @Path("requestId") String requestId);
}
