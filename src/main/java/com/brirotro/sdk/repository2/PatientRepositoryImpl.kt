/*
 * Implements PatientService by handing every call straight to the injected PatientApi and
 * returning its result unchanged. It holds no state beside that API, and it does no validation,
 * caching or error handling, so failures reach the caller as whatever the API call throws. Many
 * service names differ from the API methods they reach, so the body of each method is the only
 * record of which endpoint is hit. All methods are suspend functions and must be called from a
 * coroutine.
 */
package com.brirotro.sdk.repository2

import com.brinerio.models.ActivityEventType
import com.brinerio.models.ActivityMasterData
import com.brinerio.models.BpErrorResponse
import com.brinerio.models.BpStatusResponse
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInitialiseRequest
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.CustomerCallBack
import com.brinerio.models.DeviceInfo
import com.brinerio.models.Diagnosis
import com.brinerio.models.GuestUserDetails
import com.brinerio.models.HealthRecordsModel
import com.brinerio.models.LocalAlarms
import com.brinerio.models.MarkActivityResponseItem
import com.brinerio.models.MedicalDetailsQuestionsMaster
import com.brinerio.models.MedicalHistoryDetails
import com.brinerio.models.PageContentDataResponse
import com.brinerio.models.Patient
import com.brinerio.models.PatientModel
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.models.ReferAFriendModel
import com.brinerio.models.RegisterUser
import com.brinerio.models.ReportsDetails
import com.brinerio.models.StopMonitoringModel
import com.brinerio.models.StopMonitoringReason
import com.brinerio.models.SupportDetailResponse
import com.brinerio.models.TimeDuration
import com.brinerio.models.UpdateStatusResponse
import com.brinerio.models.UpdatedCustomer
import com.brinerio.models.VigoReports
import com.brinerio.models.VitalDataResponse

import com.brirotro.sdk.api2.PatientApi
import com.brirotro.sdk.api3.PatientService

import javax.inject.Inject

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Path

class PatientRepositoryImpl @Inject constructor(private val patientApiService: PatientApi) : PatientService {

    override suspend fun saveLocalAlarms(alarms: LocalAlarms, caseId: String): LocalAlarms {
        return patientApiService.saveLocalAlarms(alarms,caseId)
    }

    override suspend fun registerCustomer(user: RegisterUser): Customer {
        // Registration goes through the API's updateCustomer call, not a register call.
        return patientApiService.updateCustomer(user)
    }

    override suspend fun fetchDiagnoses(): List<Diagnosis> {
        return patientApiService.getDiagnoses()
    }

    override suspend fun registerPatient(user: RegisterUser): Response<Patient> {
        // Unlike most methods here, this returns the Retrofit Response wrapper, so the caller must
        // check the status code and handle a possibly null body.
        return patientApiService.registerPatient(user)
    }

    override suspend fun fetchVitalData(duration: TimeDuration, caseId: String): VitalDataResponse {
        return patientApiService.getVitalSummary(duration, caseId)
    }

    override suspend fun submitHealthRecords(@Body model: HealthRecordsModel?, @Path("caseId") caseId: String?): CaseDetails {
        // Both the model and the case id are nullable and are passed on unchecked.
        return patientApiService.updateHealthRecords(model,caseId)
    }

    override suspend fun fetchLocalAlarms(caseId: String): LocalAlarms {
        return patientApiService.getLocalAlarms(caseId)
    }

    override suspend fun initialiseCaseWithDevice(info: DeviceInfo, caseId: String): CaseInititaliseResponse {
        // Reaches the API's completeDataSync with the device info and case id.
        return patientApiService.completeDataSync(info, caseId)
    }

    override suspend fun initialiseCase(): Response<CaseInititaliseResponse> {
        // Reaches getCases and returns the Retrofit Response wrapper, so the caller must read the
        // status and body itself.
        return patientApiService.getCases()
    }

    override suspend fun fetchCases(): List<CaseDetails> {
        // Reaches getPastCases.
        return patientApiService.getPastCases()
    }

    override suspend fun fetchMedicalHistory(@Path("id") id: String?): MedicalHistoryDetails {
        return patientApiService.getCaseMedicalDetails(id)
    }

    override suspend fun fetchCustomer(): Customer {
        return patientApiService.getCustomer()
    }

    override suspend fun createPatientCase(model: PatientModel): CaseInititaliseResponse {
        return patientApiService.initializeCaseForPatient(model)
    }

    override suspend fun markActivity(type: ActivityEventType, caseId: String): java.util.ArrayList<MarkActivityResponseItem> {
        // The mutable java.util.ArrayList from the API is passed back as is.
        return patientApiService.markActivityEvent(type,caseId)
    }

    override suspend fun fetchActivityMasterData(id: String): ActivityMasterData {
        return patientApiService.getActivityEventMaster(id)
    }

    override suspend fun fetchBpStatus(id: String): BpStatusResponse {
        return patientApiService.getBpStatus(id)
    }

    override suspend fun fetchStopMonitoringReasons(): List<StopMonitoringReason> {
        return patientApiService.getStopMonitoringReasons()
    }

    override suspend fun referFriend(model: ReferAFriendModel): CustomerCallBack {
        // Reaches the API's submitSupport call with the referral model.
        return patientApiService.submitSupport(model)
    }

    override suspend fun fetchPatientsByMobileNumber(mobileNumber: String, userId: String): List<PatientsByMobileNumberItem> {
        // Both arguments are Strings, so swapping their order would still compile but send the
        // wrong values.
        return patientApiService.getPatientsByPhone(mobileNumber,userId)
    }

    override suspend fun startCaseWithDevice(request: CaseInitialiseRequest, caseId: String): CaseInititaliseResponse {
        // Sends the request to updateCase for the given case id, while startCase sends a request
        // with no case id to initializeCase.
        return patientApiService.updateCase(request, caseId)
    }

    override suspend fun fetchMedicalDetailsQuestions(): MedicalDetailsQuestionsMaster {
        return patientApiService.getMedicalDetailsQuestions()
    }

    override suspend fun startCase(request: CaseInitialiseRequest): CaseInititaliseResponse {
        return patientApiService.initializeCase(request)
    }

    override suspend fun fetchReportDetails(caseId: String): ReportsDetails {
        return patientApiService.getCaseReports(caseId)
    }

    override suspend fun registerGuestUser(details: GuestUserDetails): CustomerCallBack {
        // Reaches the API's referGuest call.
        return patientApiService.referGuest(details)
    }

    /**
     * Deletes the case's notification (an event the patient logged). The result is untyped and
     * may be null.
     */
    override suspend fun deleteEvents(caseId: String, notificationId: String): Any? {
        return patientApiService.deleteNotification(caseId,notificationId)
    }

    override suspend fun stopMonitoring(model: StopMonitoringModel, caseId: String): UpdateStatusResponse {
        return patientApiService.stopMonitoring(model,caseId)
    }

    override suspend fun fetchSupportDetails(id: String): List<SupportDetailResponse> {
        // Reaches getEventNotifications with the given id.
        return patientApiService.getEventNotifications(id)
    }

    override suspend fun fetchVigoReports(): VigoReports {
        return patientApiService.getVigoReports()
    }

    override suspend fun fetchPageContentByKeys(key1: String, key2: String, key3: String, key4: String): PageContentDataResponse {
        // The four keys go on in the same positional order; all are Strings, so reordering them
        // would compile silently.
        return patientApiService.getPageContent(key1,key2, key3, key4)
    }

    override suspend fun fetchCustomerById(id: String): Customer {
        // The id is passed to getCustomerByUhid.
        return patientApiService.getCustomerByUhid(id)
    }

    override suspend fun updateCustomer(model: PatientModel): UpdatedCustomer {
        // Reaches updatePatient, taking a PatientModel and returning an UpdatedCustomer rather
        // than a Customer.
        return patientApiService.updatePatient(model)
    }

    override suspend fun reportBpError(response: BpErrorResponse, caseId: String): Any? {
        // As with deleteEvents, the result is untyped and may be null.
        return patientApiService.submitBpError(response, caseId)
    }


}
