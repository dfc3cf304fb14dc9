/*
 * Declares the suspending calls around a patient's account and monitoring case: registering
 * customers, patients and guests, starting and stopping cases, submitting health records, and
 * reading vitals, reports, alarms and activity data, plus several lookup lists. As in the other
 * sources, each method ends with a kotlin Continuation and returns Object under the suspend
 * convention. Many case-level calls take a caseId string. Only saveLocalAlarms and fetchVitalData
 * take an access token.
 */
package com.brirotro.sdk.api3;

import com.brinerio.models.ActivityEventType;
import com.brinerio.models.ActivityMasterData;
import com.brinerio.models.BpErrorResponse;
import com.brinerio.models.BpStatusResponse;
import com.brinerio.models.CaseDetails;
import com.brinerio.models.CaseInitialiseRequest;
import com.brinerio.models.CaseInititaliseResponse;
import com.brinerio.models.Customer;
import com.brinerio.models.CustomerCallBack;
import com.brinerio.models.DeviceInfo;
import com.brinerio.models.Diagnosis;
import com.brinerio.models.GuestUserDetails;
import com.brinerio.models.HealthRecordsModel;
import com.brinerio.models.LocalAlarms;
import com.brinerio.models.MarkActivityResponseItem;
import com.brinerio.models.MedicalDetailsQuestionsMaster;
import com.brinerio.models.MedicalHistoryDetails;
import com.brinerio.models.PageContentDataResponse;
import com.brinerio.models.Patient;
import com.brinerio.models.PatientModel;
import com.brinerio.models.PatientsByMobileNumberItem;
import com.brinerio.models.ReferAFriendModel;
import com.brinerio.models.RegisterUser;
import com.brinerio.models.ReportsDetails;
import com.brinerio.models.StopMonitoringModel;
import com.brinerio.models.StopMonitoringReason;
import com.brinerio.models.SupportDetailResponse;
import com.brinerio.models.TimeDuration;
import com.brinerio.models.UpdateStatusResponse;
import com.brinerio.models.UpdatedCustomer;
import com.brinerio.models.VigoReports;
import com.brinerio.models.VitalDataResponse;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Path;

public interface PatientService {

    /**
     * Resumes with the same LocalAlarms type that fetchLocalAlarms returns for a caseId.
     */
    Object saveLocalAlarms(
            @NotNull LocalAlarms localAlarms,
            @NotNull String accessToken,
            @NotNull Continuation<? super LocalAlarms> $completion
    );

    /**
     * registerCustomer and registerPatient take the same RegisterUser. The patient variant resumes
     * with the full Response, so the HTTP status and any error body stay visible to the caller.
     */
    Object registerCustomer(
            @NotNull RegisterUser registerUser,
            @NotNull Continuation<? super Customer> $completion
    );

    Object fetchDiagnoses(
            @NotNull Continuation<? super List<Diagnosis>> $completion
    );

    Object registerPatient(
            @NotNull RegisterUser registerUser,
            @NotNull Continuation<? super Response<Patient>> $completion
    );

    Object fetchVitalData(
            @NotNull TimeDuration timeDuration,
            @NotNull String accessToken,
            @NotNull Continuation<? super VitalDataResponse> $completion
    );

    /**
     * Both parameters are nullable here, unlike most of this interface. The Retrofit Body and Path
     * annotations mark the health records as the request body and the caseId as the caseId path
     * segment.
     */
    Object submitHealthRecords(
            @Body @Nullable HealthRecordsModel healthRecords,
            @Path("caseId") @Nullable String caseId,
            @NotNull Continuation<? super CaseDetails> $completion
    );

    Object   fetchLocalAlarms(
            @NotNull String caseId,
            @NotNull Continuation<? super LocalAlarms> $completion
    );

    /**
     * Five methods resume with CaseInititaliseResponse: initialiseCaseWithDevice by caseId,
     * initialiseCase with no arguments (wrapped in a Response), createPatientCase by PatientModel,
     * and startCase and startCaseWithDevice by CaseInitialiseRequest, the latter also taking a
     * customerId.
     */
    Object initialiseCaseWithDevice(
            @NotNull DeviceInfo deviceInfo,
            @NotNull String caseId,
            @NotNull Continuation<? super CaseInititaliseResponse> $completion
    );

    Object initialiseCase(
            @NotNull Continuation<? super Response<CaseInititaliseResponse>> $completion
    );

    Object fetchCases(@NotNull Continuation<? super List<CaseDetails>> $completion);

    /**
     * patientId is nullable and bound to the id path segment, so callers may pass null.
     */
    Object fetchMedicalHistory(
            @Path("id") @Nullable String patientId,
            @NotNull Continuation<? super MedicalHistoryDetails> $completion
    );

    Object fetchCustomer(@NotNull Continuation<? super Customer> $completion);

    Object createPatientCase(
            @NotNull PatientModel patient,
            @NotNull Continuation<? super CaseInititaliseResponse> $completion
    );

    /**
     * Resumes with a mutable ArrayList of MarkActivityResponseItem, while the other list results
     * in this interface are typed as List.
     */
    Object markActivity(
            @NotNull ActivityEventType activityEvent,
            @NotNull String caseId,
            @NotNull Continuation<? super ArrayList<MarkActivityResponseItem>> $completion
    );

    Object fetchActivityMasterData(
            @NotNull String caseId,
            @NotNull Continuation<? super ActivityMasterData> $completion
    );

    Object fetchBpStatus(
            @NotNull String caseId,
            @NotNull Continuation<? super BpStatusResponse> $completion
    );

    Object fetchStopMonitoringReasons(
            @NotNull Continuation<? super List<StopMonitoringReason>> $completion
    );

    Object referFriend(
            @NotNull ReferAFriendModel referAFriendRequest,
            @NotNull Continuation<? super CustomerCallBack> $completion
    );

    /**
     * The mobile number is passed as two strings, code and number, and the call resumes with a
     * list of PatientsByMobileNumberItem.
     */
    Object fetchPatientsByMobileNumber(
            @NotNull String code,
            @NotNull String number,
            @NotNull Continuation<? super List<PatientsByMobileNumberItem>> $completion
    );

    Object startCaseWithDevice(
            @NotNull CaseInitialiseRequest caseRequest,
            @NotNull String customerId,
            @NotNull Continuation<? super CaseInititaliseResponse> $completion
    );

    Object fetchMedicalDetailsQuestions(@NotNull Continuation<? super MedicalDetailsQuestionsMaster> $completion);

    Object startCase(
            @NotNull CaseInitialiseRequest caseRequest,
            @NotNull Continuation<? super CaseInititaliseResponse> $completion
    );

    Object fetchReportDetails(
            @NotNull String caseId,
            @NotNull Continuation<? super ReportsDetails> $completion
    );

    Object registerGuestUser(
            @NotNull GuestUserDetails guestUser,
            @NotNull Continuation<? super CustomerCallBack> $completion
    );

    /**
     * Takes both a caseId and a notificationId, and its continuation is typed
     * Continuation<Object>, so no specific result type is declared.
     */
    Object deleteEvents(
            @NotNull String caseId,
            @NotNull String notificationId,
            @NotNull Continuation<Object> $completion
    );

    /**
     * Sends the StopMonitoringModel for the given caseId and resumes with an UpdateStatusResponse,
     * the same result type as the device status updates.
     */
    Object stopMonitoring(
            @NotNull StopMonitoringModel StopMonitoringRequest,
            @NotNull String caseId,
            @NotNull Continuation<? super UpdateStatusResponse> $completion
    );

    Object fetchSupportDetails(
            @NotNull String code,
            @NotNull Continuation<? super List<SupportDetailResponse>> $completion
    );

    Object fetchVigoReports(@NotNull Continuation<? super VigoReports> $completion);

    /**
     * Unlike PageContentSource.fetchPageContent, this lookup takes a caseId in place of a region
     * and takes no access token.
     */
    Object fetchPageContentByKeys(
            @NotNull String category,
            @NotNull String caseId,
            @NotNull String name,
            @NotNull String language,
            @NotNull Continuation<? super PageContentDataResponse> $completion
    );

    /**
     * Resumes with the same Customer type as fetchCustomer, but for an explicit customerId.
     */
    Object fetchCustomerById(
            @NotNull String customerId,
            @NotNull Continuation<? super Customer> $completion);

    /**
     * Sends a PatientModel, named patientId here, and resumes with UpdatedCustomer, a different
     * type from the Customer that the fetch calls return.
     */
    Object updateCustomer(
            @NotNull PatientModel patientId,
            @NotNull Continuation<? super UpdatedCustomer> $completion);

    /**
     * As with deleteEvents, the result type is left as Object.
     */
    Object reportBpError(
            @NotNull BpErrorResponse bpErrorResponse,
            @NotNull String caseId,
            @NotNull Continuation<Object> $completion);
}
