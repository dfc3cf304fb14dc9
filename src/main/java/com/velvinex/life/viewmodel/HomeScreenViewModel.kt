/*
 * Drives the home dashboard. Most public methods set one LiveData to Loading, launch a coroutine
 * on viewModelScope, and pass a use case a callback object that later writes Success or Failure
 * into that same LiveData. The active-case callback does more. It compares the fetched case with
 * the copy in SharedPrefs, publishes stage changes on RxBus, and on HTTP 204 clears session data
 * and calls fetchPatientCases, whose callback in turn calls fetchPastMonitorData. The caseActive
 * flag, set in setCaseActive, decides whether an active-case result also refreshes case devices
 * and whether device stages are compared and stored.
 */
package com.velvinex.life.viewmodel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.home.menu.PastMonitorDataUseCase
import com.brinerio.analytics.EventsUtils
import com.brinerio.analytics.Tracker
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.EcgEvents
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInitialiseRequest
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.CaseStageChange
import com.brinerio.models.CaseStageDataSync
import com.brinerio.models.ConditionDevicesResponse
import com.brinerio.models.Customer
import com.brinerio.models.Device
import com.brinerio.models.DeviceStage
import com.brinerio.models.DeviceTypeId
import com.brinerio.models.EcgDevice
import com.brinerio.models.NoActiveCase
import com.brinerio.models.Patient
import com.brinerio.models.RegisterUser
import com.brinerio.models.ReportsDetails
import com.brinerio.models.StartAppStatusWork
import com.brinerio.monitors.EcgPatchDataMonitor
import com.brinerio.usecase.device.CaseDevicesUseCase
import com.brinerio.usecase.device.ConditionDevicesUseCase
import com.brinerio.usecase.device.CreateDeviceUseCase
import com.brinerio.usecase.device.DevicesUseCase
import com.brinerio.usecase.patient.CreateActiveCaseUseCase
import com.brinerio.usecase.patient.CustomerUseCase
import com.brinerio.usecase.patient.FetchCustomerUseCase
import com.brinerio.usecase.patient.GetActiveCaseUseCase
import com.brinerio.usecase.patient.PastMonitoringsUseCase
import com.brinerio.usecase.patient.PatientCasesUseCase
import com.brinerio.usecase.patient.PatientUseCase
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.StatusLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.HttpURLConnection
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber

/**
 * Every callback assigns LiveData.value, which LiveData allows only on the main thread, so the use
 * cases must deliver their results there.
 */
@HiltViewModel
class HomeScreenViewModel @Inject constructor(
    private val devicesUseCase: DevicesUseCase,
    private val uhidCustomerUseCase: CustomerUseCase,
    private val patientUseCase: PatientUseCase,
    private val createDeviceUseCase: CreateDeviceUseCase,
    private val caseDevicesUseCase: CaseDevicesUseCase,
    private val createActiveCaseUseCase: CreateActiveCaseUseCase,
    private val activeCaseUseCase: GetActiveCaseUseCase,
    private val fetchCustomerUseCase: FetchCustomerUseCase,
    private val conditionDevicesUseCase: ConditionDevicesUseCase,
    private val pastMonitoringsUseCase: PastMonitoringsUseCase,
    private val pastMonitorDataUseCase: PastMonitorDataUseCase,
    private val patientCasesUseCase: PatientCasesUseCase
) : ViewModel() {
    var conditionDevices: MutableLiveData<ApiResult<ConditionDevicesResponse>> = MutableLiveData()
    var device: MutableLiveData<ApiResult<Device>> = MutableLiveData()
    var customer: MutableLiveData<ApiResult<Customer>> = MutableLiveData()
    /**
     * Filled by fetchCustomer, while the customer field above is filled by fetchCustomerByUhid, so
     * the two lookups can be observed separately.
     */
    var customerEvents = StatusLiveData<ApiResult<Customer>>()
    var caseInitResponse: MutableLiveData<ApiResult<CaseInititaliseResponse>> = MutableLiveData()
    var patientRegistered: MutableLiveData<ApiResult<Boolean>> = MutableLiveData()
    /**
     * Filled by fetchCaseDevices through devicesListCallback, which may also compare and store
     * device stages; the devices field below is filled by fetchDevices and only mirrors the
     * result.
     */
    var devicesList: MutableLiveData<ApiResult<List<Device>>> = MutableLiveData()
    var activeCase: MutableLiveData<ApiResult<CaseInititaliseResponse>> = MutableLiveData()
    var devices: MutableLiveData<ApiResult<List<Device>>> = MutableLiveData()


    private val screenTag = DashBoardScreen::class.java.simpleName
    /**
     * Changed only by setCaseActive. While it is false, each successful active-case fetch also
     * refreshes case devices, and device stages are compared against stored ones.
     */
    private var caseActive: Boolean = false

    private val devicesCallback = object : Fetcher.Callback2<List<Device>> {
        override fun onError(throwable: Throwable) {
            devices.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(model: List<Device>) {
            devices.value = (ApiResult.Success(model))
        }
    }

    /**
     * Unlike the other requests, this one never sets Loading first, so observers see only the
     * final result.
     */
    fun registerPatient(patientModel: RegisterUser) {
        viewModelScope.launch {
            patientUseCase.fetch(patientModel, registerPatientCallback)
        }
    }

    fun createDevice(deviceTypeId: DeviceTypeId) {
        viewModelScope.launch {
            device.value = (ApiResult.Loading)
            createDeviceUseCase.fetch(deviceTypeId, deviceCallback)
        }
    }

    fun fetchCustomer(model: Any) {
        viewModelScope.launch {
            customerEvents.value = (ApiResult.Loading)
            fetchCustomerUseCase.fetch(model, patientCustomerCallback)
        }
    }

    /**
     * The flag is stored before the fetch starts because activeCaseCallback reads it when the
     * result arrives.
     */
    fun setCaseActive(isActive: Boolean) {
        caseActive = isActive
        viewModelScope.launch {
            activeCase.value = (ApiResult.Loading)
            activeCaseUseCase.fetch("model", activeCaseCallback)
        }
    }

    /**
     * Also called by activeCaseCallback with an empty string after a case is fetched while
     * caseActive is false.
     */
    fun fetchCaseDevices(model: Any) {
        devicesList.value = (ApiResult.Loading)

        viewModelScope.launch {
            caseDevicesUseCase.fetch(model, devicesListCallback)
        }
    }

    fun fetchConditionDevices(caseId: String) {
        viewModelScope.launch {
            conditionDevices.value = (ApiResult.Loading)
            conditionDevicesUseCase.fetch(caseId, conditionDevicesCallback)
        }
    }

    fun fetchCustomerByUhid(uhid: String) {

        viewModelScope.launch {
            customer.value = (ApiResult.Loading)

            uhidCustomerUseCase.fetch(uhid, customerCallback)
        }
    }

    fun fetchDevices(model: Any) {

        viewModelScope.launch {
            devices.value = (ApiResult.Loading)
            devicesUseCase.fetch(model, devicesCallback)
        }
    }


    private val conditionDevicesCallback = object : Fetcher.Callback2<ConditionDevicesResponse> {
        override fun onError(throwable: Throwable) {
            conditionDevices.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: ConditionDevicesResponse) {
            conditionDevices.value = ApiResult.Success(result)
        }
    }

    private val customerCallback = object : Fetcher.Callback2<Customer> {
        override fun onError(throwable: Throwable) {
            customer.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(model: Customer) {
            Timber.v("getCustomerUseCaseCallback")
            customer.value = (ApiResult.Success(model))
        }

    }

    private val caseInitCallback = object : Fetcher.Callback2<CaseInititaliseResponse> {
        override fun onError(throwable: Throwable) {
            caseInitResponse.value = (ApiResult.Failure(throwable.toString()))
        }

        override fun onSuccess(result: CaseInititaliseResponse) {
            caseInitResponse.value = (ApiResult.Success(result))
        }
    }


    /**
     * Takes the raw Retrofit Response rather than a parsed body so it can branch on the HTTP
     * status code.
     */
    private val activeCaseCallback = object : Fetcher.Callback2<Response<CaseInititaliseResponse>> {
        override fun onError(throwable: Throwable) {
            activeCase.value = (ApiResult.Failure(throwable.toString()))
        }


        override fun onSuccess(result: Response<CaseInititaliseResponse>) {
            val responseCode = result.code()
            Timber.v("Active case response code %s ", responseCode)
            when (responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val activeCaseResponse = result.body()
                    activeCaseResponse?.let {
                        // A fetched active case replaces any stored recent past case.
                        SharedPrefs.remove(AppKeys.RECENT_PAST_CASE)
                        // Read before the put below overwrites ACTIVE_CASE. If it were read
                        // afterwards, the fetched case would be compared with itself and no stage
                        // change would ever be seen.
                        val isNewCase = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
                        val currentStage = it.stage

                        SharedPrefs.put(AppKeys.ACTIVE_CASE, it)
                        SharedPrefs.put(AppKeys.CASE_NUMBER, it.caseNumber)

                        // Runs whenever the fetched stage is DATASYNC, whether or not the stage
                        // changed.
                        if (currentStage == ActiveCaseStage.DATASYNC.value) {
                            EcgPatchDataMonitor.checkDataSyncState()
                        }
                        // The stages are compared ignoring case. For example, stored MONITORING
                        // and fetched DATASYNC sends the change event and calls handleCaseStage
                        // with DATASYNC. With no stored case, or an unchanged stage, only
                        // INITIALIZED and ADDDEVICE publish a CaseStageChange here.
                        if (isNewCase != null && (!isNewCase.stage.equals(currentStage, true))) {
                            Timber.d(
                                "active case stage updated old stage %s and new stage %s ",
                                isNewCase.stage,
                                currentStage
                            )
                            EventsUtils.sendCaseStageChangeEvent(
                                isNewCase.stage,
                                currentStage,
                                it.caseNumber
                            )
                            handleCaseStage(currentStage)
                        } else if (currentStage == "INITIALIZED"
                            || currentStage == "ADDDEVICE"
                        ) {
                            Timber.d("VigoCloud active case stage currentStage - %s ", currentStage)
                            RxBus.publish(CaseStageChange(currentStage))
                        }
                        val tracker = Tracker.getTracker()!!
                        tracker.setUserProperties()
                        EventsUtils.sendEventWithDataOnDemand(
                            "ActiveCaseFetchedSuccessfully",
                            Json.gson().toJson(activeCaseResponse)
                        )

                        // While the case is not marked active, every successful fetch also
                        // refreshes the case devices.
                        if (!caseActive) {
                            fetchCaseDevices("")
                        }

                        // Reached only with a non-null body. A 200 with an empty body skips the
                        // whole let block and leaves activeCase at Loading.
                        activeCase.value = (ApiResult.Success(activeCaseResponse))
                    }
                }
                // 204 is handled as "no active case in the cloud", so the app's case state is
                // reset.
                HttpURLConnection.HTTP_NO_CONTENT -> {

                    SharedPrefs.remove(AppKeys.DEVICE_HW_INFO)

                    Timber.v("Active Case Not Available In Cloud So Reset App")

                    // Read before ACTIVE_CASE is removed further down, so the reset event is sent
                    // only when this device had a stored case.
                    val previousActiveCaseResponse =
                        SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
                    // Only launches the request. clearSessionData below runs before the
                    // patient-cases callback can fire.
                    fetchPatientCases()
                    clearSessionData()

                    if (previousActiveCaseResponse != null) {
                        EventsUtils.sendEventWithDataOnDemand(
                            "ActiveCaseNotFoundRestApp",
                            "ActiveCaseNotFoundRestApp"
                        )
                    }
                    SharedPrefs.remove(AppKeys.ACTIVE_CASE)
                    // Observers receive the Throwable's toString, here "java.lang.Throwable:
                    // NO_ACTIVE_CASE", not just the bare word.
                    activeCase.value = (ApiResult.Failure(Throwable("NO_ACTIVE_CASE").toString()))
                }
                // Carries "java.lang.Throwable: SESSION_EXPIRED" in the same form as the no-case
                // failure.
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    activeCase.value =
                        (ApiResult.Failure(Throwable("SESSION_EXPIRED").toString()))
                }
                else -> {
                    // Any other status is only logged, so activeCase keeps its Loading value.
                    Timber.e("Unknown Error")
                }
            }
        }
    }

    private val registerPatientCallback = object : Fetcher.Callback2<Response<Patient>> {
        override fun onError(throwable: Throwable) {
            patientRegistered.value = (ApiResult.Failure(throwable.toString()))
        }

        // A 200 maps to Success(true) and a 401 to Success(false). Any other status leaves
        // patientRegistered unchanged, even though the log lines above run first.
        override fun onSuccess(result: Response<Patient>) {
            Timber.v(screenTag + " Register patient update success")
            AppLogUtilities.logD(screenTag + " Register patient update success")
            if (result.code() == HttpURLConnection.HTTP_OK) {
                patientRegistered.value = (ApiResult.Success(true))
            } else if (result.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                patientRegistered.value = (ApiResult.Success(false))
            }
        }
    }


    private val patientCustomerCallback =
        object : Fetcher.Callback2<Customer> {
            override fun onError(throwable: Throwable) {
                customerEvents.value = (ApiResult.Failure(throwable.toString()))
            }

            override fun onSuccess(result: Customer) {
                customerEvents.value = (ApiResult.Success(result))
            }
        }


    private val deviceCallback =
        object : Fetcher.Callback2<Device> {
            override fun onError(throwable: Throwable) {
                device.value = (ApiResult.Failure(throwable.toString()))
            }

            override fun onSuccess(result: Device) {
                device.value = (ApiResult.Success(result))
            }
        }

    private val devicesListCallback =
        object : Fetcher.Callback2<List<Device>> {
            override fun onError(throwable: Throwable) {
                devicesList.value = (ApiResult.Failure(throwable.toString()))
            }

            override fun onSuccess(result: List<Device>) {

                // With the case marked active, the list is posted without any stage comparison or
                // storage.
                if (!caseActive) {
                    val currentDevicesList =
                        SharedPrefs.get<ArrayList<Device>>(AppKeys.DEVICES_LIST)
                    for (currentDevice in result) {
                        // The stored list is only checked for null; the old stage of each device
                        // is looked up by id through DeviceUtils. On the first fetch nothing is
                        // stored yet, so no device-stage events are sent, but the list is still
                        // saved below.
                        if (currentDevicesList != null) {
                            val selectedDeviceStage = DeviceUtils.getSelectedDeviceStage(
                                currentDevice.id!!
                            )
                            val newDeviceStage = currentDevice.stage
                            // Case-insensitive, like the case-stage check. A device with no known
                            // previous stage is skipped.
                            if (selectedDeviceStage != null && !selectedDeviceStage.equals(
                                    newDeviceStage,
                                    true
                                )
                            ) {
                                Timber.d(
                                    "device stage updated old stage %s and new stage %s ",
                                    selectedDeviceStage,
                                    newDeviceStage
                                )
                                EventsUtils.sendDeviceStageChangeEvent(
                                    selectedDeviceStage,
                                    newDeviceStage,
                                    currentDevice.id,
                                    currentDevice.name
                                )
                                handleDeviceStage(newDeviceStage, currentDevice)
                            }
                        }
                    }


                    // The cast requires the use case to deliver an ArrayList; any other List type
                    // throws ClassCastException here.
                    SharedPrefs.put(
                        AppKeys.DEVICES_LIST, result as ArrayList<Device>
                    )

                    EventsUtils.sendEventWithDataOnDemand(
                        "DevicesFetchedSuccessfully",
                        Json.gson().toJson(result)
                    )
                }

                // Posted on every success, whether or not the reconciliation above ran.
                devicesList.value = (ApiResult.Success(result))
            }


        }

    /**
     * Writes to reportsEvents, declared further down. That works because the field is only read
     * when a callback fires, after construction has finished.
     */
    private val reportsCallback = object : Fetcher.Callback2<ReportsDetails> {
        override fun onError(throwable: Throwable) {
            reportsEvents.value = (ApiResult.Failure(throwable.toString()))
        }

        override fun onSuccess(result: ReportsDetails) {
            reportsEvents.value = (ApiResult.Success(result))
        }
    }


    var reportsEvents = StatusLiveData<ApiResult<ReportsDetails>>()

    var patientCases: MutableLiveData<ApiResult<List<CaseDetails>>> = MutableLiveData()

    /**
     * Both the error path and every success path publish NoActiveCase, so listeners hear it once
     * per fetch.
     */
    private val patientCasesCallback = object : Fetcher.Callback2<List<CaseDetails>> {
        override fun onError(throwable: Throwable) {
            Timber.e(throwable)
            RxBus.publish(NoActiveCase())
        }

        override fun onSuccess(result: List<CaseDetails>) {
            // An empty result stores nothing and only publishes NoActiveCase. The first
            // entry is taken as the most recent past case.
            if (result.isEmpty()) {
                RxBus.publish(NoActiveCase())
                return
            }
            // The first entry is stored as the recent past case that activeCaseCallback removes
            // once a new active case is fetched.
            SharedPrefs.put(AppKeys.RECENT_PAST_CASE, result[0])
            RxBus.publish(NoActiveCase())
            val caseId = result[0].id

            Timber.i("PatientCasesFetchedSuccessfully " + result[0] + " and patientCasesId ")

            // Report data is fetched only when that first case has an id.
            caseId?.let { fetchPastMonitorData(it) }
        }
    }

    /**
     * Called only for devices whose stage differs from the stored one. For MONITORING, a device
     * named exactly 1AX starts app status work and logs onboarding, while any other device is
     * itself published on RxBus. For DATASYNC, a CaseStageDataSync is published.
     */
    private fun handleDeviceStage(
        newDeviceStage: String?,
        currentDevice: Device
    ) {
        if (newDeviceStage == DeviceStage.MONITORING.value) {
            if (isAxDevice(currentDevice)) {
                RxBus.publish(StartAppStatusWork())
                EventsUtils.sendInsightEvent("UserOnboarded")
            } else {
                RxBus.publish(currentDevice)
            }
        } else if (newDeviceStage == DeviceStage.DATASYNC.value) {
            RxBus.publish(CaseStageDataSync())
            isAxDevice(currentDevice)
        }
    }

    /**
     * Sets Loading before launching, so observers see it even if the use case answers at once.
     */
    fun fetchPastMonitorData(patientCaseId: String) {
        reportsEvents.value = (ApiResult.Loading)

        viewModelScope.launch {
            pastMonitorDataUseCase.fetch(patientCaseId, reportsCallback)
        }
    }

    fun fetchPatientCases() {
        patientCases.value = (ApiResult.Loading)
        viewModelScope.launch {
            patientCasesUseCase.fetch("", patientCasesCallback)
        }
    }

    /**
     * Shared by the 204 branch and the closing case stages. It removes the stored session keys,
     * publishes an EcgEvents with code 11 and no device, cancels lead-health work, and empties the
     * lead-status table. The DAO is reached through a safe call, so the delete is skipped when it
     * is null.
     */
    private fun clearSessionData() {
        SharedPrefs.remove(AppKeys.IS_FROM_REPLACE_DEVICE)
        SharedPrefs.remove(AppKeys.DEVICES_LIST)
        SharedPrefs.remove(AppKeys.SHOW_VIEW)
        RxBus.publish(
            EcgEvents(
                11,
                null
            )
        )
        com.brirotro.sdk.scheduling.LeadHealthScheduler.cancelLeadHealthWork()

        com.brirotro.sdk.database.DaoProvider.leadStatusDao?.deleteAll()
    }

    /**
     * Case-sensitive exact match, so "1ax" is false. A null name is also false, because Kotlin's
     * nullable String equals returns true only when both sides are null.
     */
    private fun isAxDevice(currentDevice: Device): Boolean {
        return currentDevice.name.equals("1AX", false)
    }

    /**
     * Always publishes CaseStageChange first. MONITORING schedules the next case-status event and
     * lead-health work and starts app status work. DATASYNC schedules the next event, clears
     * isReplaceDevice and asks a known ECG device to stop sampling. DATASYNCCOMPLETED, CLOSED and
     * COMPLETED clear session data. Any other stage gets only the publish.
     */
    fun handleCaseStage(currentStage: String?) {
        RxBus.publish(CaseStageChange(currentStage))

        if (currentStage == ActiveCaseStage.MONITORING.value) {
            com.brirotro.sdk.casestatus.CaseStatusEventScheduler.scheduleNext()
            RxBus.publish(StartAppStatusWork())
            com.brirotro.sdk.scheduling.LeadHealthScheduler.scheduleLeadHealthWork()
            EventsUtils.sendInsightEvent("UserOnboarded")
        } else if (currentStage == ActiveCaseStage.DATASYNC.value) {
            com.brirotro.sdk.casestatus.CaseStatusEventScheduler.scheduleNext()
            DeviceUtils.isReplaceDevice = false
            EventsUtils.sendInsightEvent("DataSyncWorkerTriggered")
            RxBus.publish(CaseStageDataSync())
            val ecgDevice = DeviceUtils.ecgDevice
            ecgDevice?.let {
                // Builds a new EcgDevice from the address, name, rssi and extras of the device
                // held in DeviceUtils to carry the STOP_SAMPLING event. When no device is held,
                // nothing is sent.
                val deviceInfo = EcgDevice(
                    ecgDevice.deviceAddress, ecgDevice.name,
                    ecgDevice.rssi, ecgDevice.extras
                )
                Timber.v("stopSampling command started")
                RxBus.publish(EcgEvents(EcgEvents.STOP_SAMPLING, deviceInfo))
            }
        } else if (currentStage == ActiveCaseStage.DATASYNCCOMPLETED.value) {
            clearSessionData()
        } else if (currentStage == ActiveCaseStage.CLOSED.value
            || currentStage == ActiveCaseStage.COMPLETED.value
        ) {
            clearSessionData()
        }
    }

    /**
     * The result reaches caseInitResponse through caseInitCallback, which maps errors to Failure
     * with the Throwable's toString.
     */
    fun initialiseCase(caseInitialiseRequest: CaseInitialiseRequest) {
        viewModelScope.launch {
            caseInitResponse.value = (ApiResult.Loading)
            createActiveCaseUseCase.fetch(caseInitialiseRequest, caseInitCallback)
        }
    }
}
