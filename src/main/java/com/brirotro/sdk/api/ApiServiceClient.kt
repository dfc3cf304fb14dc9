/*
 * Adapts a Retrofit instance into an APIServices implementation. The constructor asks Retrofit for
 * one generated proxy, and every override passes its arguments, in the same order, to the proxy
 * method of the same name, returning the result untouched. Nothing here checks, defaults or
 * transforms an argument, so null, empty or zero values reach Retrofit exactly as given. Most
 * methods return RxJava 2 Observables and some return Retrofit Calls; either way the method only
 * builds the request, and the network work happens when the caller subscribes to it or runs it.
 * The class holds no state besides the proxy, so its methods can be called in any order.
 */
package com.brirotro.sdk.api

import com.brinerio.models.AccessTokenRequest
import com.brinerio.models.AccessTokenResponse
import com.brinerio.models.AcknowledgementData
import com.brinerio.models.ActivityEventType
import com.brinerio.models.ActivityMasterData
import com.brinerio.models.Appointment
import com.brinerio.models.AppointmentState
import com.brinerio.models.BatteryInfo
import com.brinerio.models.BpDataDetails
import com.brinerio.models.BpMeasureInput
import com.brinerio.models.BpMeasureInstance
import com.brinerio.models.CancelLiveSteamingRequest
import com.brinerio.models.Case
import com.brinerio.models.CaseConfig
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.CustomerCallBack
import com.brinerio.models.Device
import com.brinerio.models.DeviceConnectTime
import com.brinerio.models.DeviceInfo
import com.brinerio.models.DeviceLeadStatus
import com.brinerio.models.DeviceResponse
import com.brinerio.models.DeviceValidationRequest
import com.brinerio.models.DoctorAppointmentData
import com.brinerio.models.DoctorData
import com.brinerio.models.FeedBackSubmission
import com.brinerio.models.FeedbackMaster
import com.brinerio.models.FeedbackResponse
import com.brinerio.models.HealthRecordsModel
import com.brinerio.models.IntermitentReportResponse
import com.brinerio.models.IntermittentReportRequest
import com.brinerio.models.LastSequence
import com.brinerio.models.LatestFeedback
import com.brinerio.models.LiveStreamingTime
import com.brinerio.models.LocationUpdatingRequest
import com.brinerio.models.MarkActivityResponse
import com.brinerio.models.MasterData
import com.brinerio.models.MedicalDetailsQuestionsMaster
import com.brinerio.models.MedicalHistoryDetails
import com.brinerio.models.MissingPacketProcessedTime
import com.brinerio.models.NotificationResponse
import com.brinerio.models.OrderNowDetails
import com.brinerio.models.OrderNowResponse
import com.brinerio.models.PageContentDataResponse
import com.brinerio.models.PatchBroadCastConfigRequest
import com.brinerio.models.PatchRecordingStartTime
import com.brinerio.models.Patient
import com.brinerio.models.PatientDetails
import com.brinerio.models.Patients
import com.brinerio.models.PatientsByMobileNumber
import com.brinerio.models.PlanSummaryResponse
import com.brinerio.models.PlatformPartner
import com.brinerio.models.RecordingTimeResponse
import com.brinerio.models.ReferAFriendModel
import com.brinerio.models.RegisterUser
import com.brinerio.models.ReportsDetails
import com.brinerio.models.SelectedOption
import com.brinerio.models.Stage
import com.brinerio.models.StopMonitoringModel
import com.brinerio.models.SummaryDetails
import com.brinerio.models.SupportDetailResponse
import com.brinerio.models.SymptomCheckerAnswerResponse
import com.brinerio.models.SymptomCheckerData
import com.brinerio.models.SymptomCheckerDetails
import com.brinerio.models.SymptomCheckerInstance
import com.brinerio.models.SymptomQuestion
import com.brinerio.models.UpdateReadNotificationModel
import com.brinerio.models.UpdateReadNotificationResponse
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.models.VigoReports
import com.brinerio.models.VitalDataDetailResponse
import com.brinerio.models.VitalDataResponse
import com.brinerio.models.VitalType

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Forwards every call to the Retrofit-generated [APIServices] implementation.
 */
class ApiServiceClient(retrofit: Retrofit): APIServices {
    /**
     * Retrofit builds one proxy here, and every method below reuses it. Base URL, converters and
     * call adapters all come from the Retrofit passed in. If no call adapter handles a return type
     * used below (Observable or Call), Retrofit throws when that method is first invoked, not at
     * construction.
     */
    private val api: APIServices = retrofit.create(APIServices::class.java)

    /**
     * Takes the same DeviceValidationRequest type as validateDevice below, but both arguments here
     * are nullable. Each method forwards to its own proxy method, so changing the mapping of one
     * leaves the other untouched.
     */
    override fun pairDevice(request: DeviceValidationRequest?, caseId: String?): Observable<DeviceResponse> {
        return api.pairDevice(request,caseId)
    }

    override fun getCaseDoctor(): Observable<DoctorData> {
        return api.getCaseDoctor()
    }

    /**
     * Both parameters are non-null Kotlin Strings, so Kotlin callers cannot pass null, and a Java
     * caller passing null fails on entry to this method. Empty strings are not rejected and are
     * forwarded as they are.
     */
    override fun updatePatchStatus(patchId: String, statusString: String): Observable<UpdateStatusResponse> {
        return api.updatePatchStatus(patchId,statusString)
    }

    /**
     * With Retrofit's RxJava 2 adapter, wrapping the result in Response means non-2xx replies
     * arrive as a normal emission rather than as onError. Callers must check isSuccessful()
     * themselves, and the Void body carries no content either way.
     */
    override fun cancelLiveStreaming(request: CancelLiveSteamingRequest?, caseId: String?): Observable<Response<Void>> {
        return api.cancelLiveStreaming(request,caseId)
    }

    override fun getPlatformPartner(): Observable<PlatformPartner> {
        return api.getPlatformPartner()
    }

    override fun getPatientsByMobileNumber(mobileNumber: String?, countryCode: String?): Observable<PatientsByMobileNumber> {
        return api.getPatientsByMobileNumber(mobileNumber,countryCode)
    }

    /**
     * Returns a Retrofit Call rather than Observable. Nothing is sent until the caller runs execute() or
     * enqueue(), and a Call can run only once, so a retry needs clone().
     */
    override fun updateLiveStreamingTime(time: LiveStreamingTime?, caseId: String): Call<UpdateStatusResponse> {
        return api.updateLiveStreamingTime(time,caseId)
    }

    override fun addPatientToCase(details: PatientDetails?, caseId: String?): Observable<CaseDetails> {
        return api.addPatientToCase(details,caseId)
    }

    /**
     * Takes no arguments and yields one NotificationResponse, whereas getNotifications below needs
     * a caseId, type and perPage and yields a list of SupportDetailResponse. The two are separate
     * proxy calls with different result models.
     */
    override fun fetchNotifications(): Observable<NotificationResponse> {
        return api.fetchNotifications()
    }

    override fun getUserActivitiesMasterData(caseId: String): Observable<ActivityMasterData> {
        return api.getUserActivitiesMasterData(caseId)
    }

    override fun getVideoFeedbackMaster(appointmentId: String): Observable<FeedbackMaster> {
        return api.getVideoFeedbackMaster(appointmentId)
    }

    override fun stopMonitoring(model: StopMonitoringModel?, caseId: String?): Observable<UpdateStatusResponse> {
        return api.stopMonitoring(model,caseId)
    }

    /**
     * The returned token is not stored or reused by this class, so attaching it to later requests
     * is up to the code that built the Retrofit instance or the caller.
     */
    override fun getAccessToken(request: AccessTokenRequest?): Observable<AccessTokenResponse> {
        return api.getAccessToken(request)
    }

    /**
     * perPage is forwarded unchanged, so values of 0 or below are not rejected here. The element
     * type matches getAllSupportDetails, which takes only a caseId.
     */
    override fun getNotifications(caseId: String, type: String, perPage: Int): Observable<List<SupportDetailResponse>> {
        return api.getNotifications(caseId,type,perPage)
    }

    override fun getSymptomCheckerInstance(caseId: String?): Observable<SymptomCheckerInstance> {
        return api.getSymptomCheckerInstance(caseId)
    }

    override fun getMedicalDataDetailsMaster(caseId: String?): Observable<MedicalHistoryDetails> {
        return api.getMedicalDataDetailsMaster(caseId)
    }

    override fun registerUser(registerUser: RegisterUser): Observable<Patient> {
        return api.registerUser(registerUser)
    }

    /**
     * Needs only a caseId, while getQuestionById below also needs a questionId. Both parse into
     * SymptomQuestion, so a caller can handle either result the same way.
     */
    override fun getRootQuestion(caseId: String?): Observable<SymptomQuestion> {
        return api.getRootQuestion(caseId)
    }

    /**
     * The whole list arrives as a single emission, not one Device per item. getNextDevice further
     * down yields a single Device for the same nullable caseId.
     */
    override fun getDevices(caseId: String?): Observable<List<Device>> {
        return api.getDevices(caseId)
    }

    override fun getPatient(patientId: String): Observable<PatientDetails> {
        return api.getPatient(patientId)
    }

    /**
     * Declaring Call<Void> discards any response body, and a successful response reports a null
     * body(), so only the status code tells the caller anything. The request is nullable but
     * caseId is not.
     */
    override fun saveBroadCast(request: PatchBroadCastConfigRequest?, caseId: String): Call<Void> {
        return api.saveBroadCast(request,caseId)
    }

    override fun getQuestionById(caseId: String?, questionId: String?): Observable<SymptomQuestion> {
        return api.getQuestionById(caseId,questionId)
    }

    /**
     * Takes the same four arguments as getVitalDetails below but parses into BpDataDetails.
     * Choosing the wrong method changes the result model, not the request arguments. Page and
     * perPage are passed through unchanged, for example page 1 and perPage 20.
     */
    override fun getBpVitalDetails(type: VitalType?, caseId: String?, page: Int, perPage: Int): Observable<BpDataDetails> {
        return api.getBpVitalDetails(type,caseId,page,perPage)
    }

    /**
     * Nothing in this class tracks whether updateConnected was sent before updateDisConnected. Any
     * ordering between the two for an appointment is left to the caller.
     */
    override fun updateConnected(appointmentId: String?): Observable<Appointment> {
        return api.updateConnected(appointmentId)
    }

    override fun getAppointmentStatus(appointmentId: String?): Observable<AppointmentState> {
        return api.getAppointmentStatus(appointmentId)
    }

    /**
     * Unlike pairDevice, both arguments are non-null here, so a null request or caseId fails on
     * entry instead of being handed to Retrofit.
     */
    override fun validateDevice(deviceValidationRequest: DeviceValidationRequest, caseId: String): Observable<DeviceResponse> {
        return api.validateDevice(deviceValidationRequest,caseId)
    }

    override fun intermitentReport(intermittentReportRequest: IntermittentReportRequest, caseId: String?): Observable<IntermitentReportResponse> {
        return api.intermitentReport(intermittentReportRequest,caseId)
    }

    /**
     * Like every Call returned in this class, the Call is returned unexecuted. If it is dropped
     * without execute() or enqueue(), no battery update is sent.
     */
    override fun updateBatteryInfo(info: BatteryInfo?, caseId: String): Call<UpdateStatusResponse> {
        return api.updateBatteryInfo(info,caseId)
    }

    /**
     * api.user is Kotlin property syntax for the Java getter getUser() on the proxy. It calls that
     * method each time and does not read a stored field.
     */
    override fun getUser(): Observable<Customer> {
        return api.user
    }

    /**
     * sequence is nullable and goes straight to the proxy. Running the returned Call is the
     * caller's job, as with the other Call methods.
     */
    override fun updateRetrievingFinishedStatus(sequence: LastSequence?, caseId: String?): Call<UpdateStatusResponse> {
        return api.updateRetrievingFinishedStatus(sequence,caseId)
    }

    override fun getPatients(): Observable<Patients> {
        return api.patients
    }

    /**
     * Takes only the start-time body. updateStartTime further down instead takes a Stage plus a
     * case id, and both parse into RecordingTimeResponse.
     */
    override fun initializePackMan(patchRecordingStartTime: PatchRecordingStartTime): Observable<RecordingTimeResponse> {
        return api.initializePackMan(patchRecordingStartTime)
    }

    /**
     * submitVideoFeedback further down takes a FeedBackSubmission and an appointmentId instead of
     * a LatestFeedback, and yields UpdateStatusResponse rather than FeedbackResponse.
     */
    override fun submitV2Feedback(feedback: LatestFeedback): Observable<FeedbackResponse> {
        return api.submitV2Feedback(feedback)
    }

    override fun getCaseConfig(): Observable<List<CaseConfig>> {
        return api.getCaseConfig()
    }

    override fun updateLeadStatus(status: DeviceLeadStatus?, caseId: String?): Observable<UpdateStatusResponse> {
        return api.updateLeadStatus(status,caseId)
    }

    override fun getAppointmentDetail(appointmentId: String?): Observable<Appointment> {
        return api.getAppointmentDetail(appointmentId)
    }

    override fun markEventOrActivity(type: ActivityEventType?, caseId: String?): Observable<MarkActivityResponse> {
        return api.markEventOrActivity(type,caseId)
    }

    override fun updateDisConnected(appointmentId: String?): Observable<Appointment> {
        return api.updateDisConnected(appointmentId)
    }

    /**
     * Yields the same CaseInititaliseResponse model as getActiveCase, but without the Response
     * wrapper, so an HTTP error here comes through the Observable's error path instead.
     */
    override fun updateDataSyncComplete(info: DeviceInfo?, caseId: String?): Observable<CaseInititaliseResponse> {
        return api.updateDataSyncComplete(info,caseId)
    }

    override fun getAllSymptomCheckerInstance(caseId: String?): Observable<List<SymptomCheckerInstance>> {
        return api.getAllSymptomCheckerInstance(caseId)
    }

    /**
     * Returns a Call, unlike getDevices above, which returns Observable for the same caseId argument.
     * Callers must run this Call themselves.
     */
    override fun getLatestDevices(caseId: String?): Call<List<Device>> {
        return api.getLatestDevices(caseId)
    }

    override fun updateHealthRecord(model: HealthRecordsModel?, caseId: String?): Observable<CaseDetails> {
        return api.updateHealthRecord(model,caseId)
    }

    override fun getHealthRecordsMasterData(label: String?): Observable<List<MasterData>> {
        return api.getHealthRecordsMasterData(label)
    }

    override fun saveAnswer(option: SelectedOption?, caseId: String?): Observable<SymptomCheckerAnswerResponse> {
        return api.saveAnswer(option,caseId)
    }

    /**
     * api.reportsForCustomer is the Java getter getReportsForCustomer() in property syntax.
     * getReports below needs a patientCaseId and yields ReportsDetails instead of VigoReports.
     */
    override fun getReportsForCustomer(): Observable<VigoReports> {
        return api.reportsForCustomer
    }

    override fun getReports(patientCaseId: String): Observable<ReportsDetails> {
        return api.getReports(patientCaseId)
    }

    /**
     * guestReferAFriend and referAFriend take the same nullable model and yield the same type;
     * they differ only in which proxy method, and so which request definition, they use.
     */
    override fun guestReferAFriend(model: ReferAFriendModel?): Observable<CustomerCallBack> {
        return api.guestReferAFriend(model)
    }

    override fun referAFriend(model: ReferAFriendModel?): Observable<CustomerCallBack> {
        return api.referAFriend(model)
    }

    /**
     * page and perPage are forwarded as given, with no bounds check. A call with page 0 and
     * perPage 10 reaches the proxy exactly like that.
     */
    override fun getAllSymptomCheckerDetails(caseId: String?, page: Int, perPage: Int): Observable<SymptomCheckerDetails> {
        return api.getAllSymptomCheckerDetails(caseId,page,perPage)
    }

    override fun createCase(aCase: Case): Observable<CaseDetails> {
        return api.createCase(aCase)
    }

    /**
     * api.activeCase calls the Java getter getActiveCase(). Because the result is wrapped in
     * Response, callers must check isSuccessful() and expect that body() may be null.
     */
    override fun getActiveCase(): Observable<Response<CaseInititaliseResponse>> {
        return api.activeCase
    }

    override fun getAllVitalsLatestData(caseId: String?): Observable<VitalDataResponse> {
        return api.getAllVitalsLatestData(caseId)
    }

    override fun getAllSupportDetails(caseId: String?): Observable<List<SupportDetailResponse>> {
        return api.getAllSupportDetails(caseId)
    }

    override fun callMeBackForOrder(details: OrderNowDetails?): Observable<OrderNowResponse> {
        return api.callMeBackForOrder(details)
    }

    /**
     * All three parameters are Strings and are forwarded in this order. Swapping contentType,
     * category or feature at a call site still compiles but sends the wrong values.
     */
    override fun getPageContentData(contentType: String, category: String, feature: String): Observable<PageContentDataResponse> {
        return api.getPageContentData(contentType,category,feature)
    }

    override fun initiateCallMeBack(): Observable<CustomerCallBack> {
        return api.initiateCallMeBack()
    }

    override fun getFeedbackMaster(caseId: String): Observable<FeedbackMaster> {
        return api.getFeedbackMaster(caseId)
    }

    /**
     * caseId is non-null while time is nullable. The Call does nothing until the caller runs it.
     */
    override fun updateLastDeviceDisconnectTime(time: DeviceConnectTime?, caseId: String): Call<UpdateStatusResponse> {
        return api.updateLastDeviceDisconnectTime(time,caseId)
    }

    override fun getVitalDetails(type: VitalType?, caseId: String?, page: Int, perPage: Int): Observable<VitalDataDetailResponse> {
        return api.getVitalDetails(type,caseId,page,perPage)
    }

    /**
     * The argument order is caseId first and then the body, the reverse of most methods here. Call
     * sites must follow this order, because it is passed to the proxy unchanged.
     */
    override fun updateLocation(caseId: String?, locationUpdatingRequest: LocationUpdatingRequest): Observable<Appointment> {
        return api.updateLocation(caseId,locationUpdatingRequest)
    }

    /**
     * Paging arguments are passed through as given, for example page 2 with perPage 20.
     */
    override fun getSummary(caseId: String?, page: Int, perPage: Int): Observable<SummaryDetails> {
        return api.getSummary(caseId,page,perPage)
    }

    override fun getAllSymptomCheckerLatestData(caseId: String?): Observable<SymptomCheckerData> {
        return api.getAllSymptomCheckerLatestData(caseId)
    }

    /**
     * patientCaseID is non-null here, unlike the nullable caseId on most other methods, so a null
     * fails on entry.
     */
    override fun updateStartTime(stage: Stage, patientCaseID: String): Observable<RecordingTimeResponse> {
        return api.updateStartTime(stage,patientCaseID)
    }

    override fun submitVideoFeedback(submission: FeedBackSubmission?, appointmentId: String?): Observable<UpdateStatusResponse> {
        return api.submitVideoFeedback(submission,appointmentId)
    }

    /**
     * Returns a Call, so the acknowledgement is sent only when the caller runs execute() or
     * enqueue(). acknowledgementData must be non-null, while caseId may be null.
     */
    override fun acknowledgePushNotification(acknowledgementData: AcknowledgementData, caseId: String?): Call<UpdateStatusResponse> {
        return api.acknowledgePushNotification(acknowledgementData,caseId)
    }

    override fun updateUser(registerUser: RegisterUser): Observable<Customer> {
        return api.updateUser(registerUser)
    }

    /**
     * Like updateLocation, this takes caseId before the body, and both are forwarded in that
     * order.
     */
    override fun getBpMeasureInstance(caseId: String?, bpMeasureInput: BpMeasureInput): Observable<BpMeasureInstance> {
        return api.getBpMeasureInstance(caseId,bpMeasureInput)
    }

    override fun getNextDevice(caseId: String?): Observable<Device> {
        return api.getNextDevice(caseId)
    }

    override fun updateReadNotification(model: UpdateReadNotificationModel?): Observable<UpdateReadNotificationResponse> {
        return api.updateReadNotification(model)
    }

    override fun getAppointments(type: String?): Observable<DoctorAppointmentData> {
        return api.getAppointments(type)
    }

    override fun getMedicalDetailsMaster(caseId: String?): Observable<MedicalDetailsQuestionsMaster> {
        return api.getMedicalDetailsMaster(caseId)
    }

    /**
     * api.cases calls the Java getter getCases(). The list is handed back as the proxy returned
     * it, so edits a caller makes affect that same list object.
     */
    override fun getCases(): Observable<MutableList<CaseDetails>> {
        return api.cases
    }

    override fun getPlans(): Observable<PlanSummaryResponse> {
        return api.plans
    }

    /**
     * Takes a requestId rather than a case id, and both arguments are non-null, so nulls fail here
     * before reaching the proxy.
     */
    override fun updateRequestStatus(missingPacketRequestedTime: MissingPacketProcessedTime, requestId: String): Observable<UpdateStatusResponse> {
        return api.updateRequestStatus(missingPacketRequestedTime,requestId)
    }
}
