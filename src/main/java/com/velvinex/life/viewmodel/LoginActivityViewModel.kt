/*
 * Runs the login screen's two requests and exposes their outcomes as observable results.
 * loginWithMobile builds a MobileNumber and passes it with patientsCallback to a use case.
 * registerUser logs the request as JSON, marks registration as loading, then fetches through
 * patientUseCase with registerCallback. Each callback turns the outcome into an ApiResult on its
 * LiveData. A successful registration also stores the customer, access token and patient id in
 * SharedPrefs.
 */
package com.velvinex.life.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.brinerio.analytics.EventsUtils
import com.brinerio.analytics.Tracker
import com.brinerio.control.AppKeys
import com.brinerio.control.json.Json
import com.brinerio.models.MobileNumber
import com.brinerio.models.Patient
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.models.RegisterUser
import com.brinerio.usecase.patient.PatientDeleteUseCase
import com.brinerio.usecase.patient.PatientUseCase
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.util4.StatusLiveData
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber
import javax.inject.Inject

@HiltViewModel
class LoginActivityViewModel @Inject constructor(
    private val patientUseCase: PatientUseCase,
    private val loginWithMobileUseCase: PatientDeleteUseCase
) : ViewModel() {

    /**
     * Set to Loading when registerUser starts; it then becomes Success(true) on HTTP 200,
     * Failure("400") on 400, Success(false) on any other code, or Failure with the exception text
     * on error.
     */
    var registerResult = StatusLiveData<ApiResult<Boolean>>()
    var patientsResult = StatusLiveData<ApiResult<List<PatientsByMobileNumberItem>>>()

    private val registerCallback = object : Fetcher.Callback2<Response<Patient>> {
        override fun onError(throwable: Throwable) {
            registerResult.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: Response<Patient>) {
            when (result.code()) {
                200 -> {
                    Timber.v("userRegistration success %s", result)
                    val data = result.body()!!
                    // The prefs are written before Success(true) is posted, so an observer
                    // reacting to success can already read the token and customer info.
                    SharedPrefs.put(AppKeys.CUSTOMER_INFO, data.customer)
                    SharedPrefs.put(AppKeys.TOKEN, data.accessToken)
                    SharedPrefs.put(
                        AppKeys.CASE_NUMBER,
                        data.customer.patientId
                    )
                    Tracker.getTracker()?.setUserProperties()
                    registerResult.value = ApiResult.Success(true)
                }
                // Only 400 is reported as a failure; for example, a 409 or 500 falls to the else
                // branch and yields Success(false).
                400 -> registerResult.value = ApiResult.Failure("400")
                else -> registerResult.value = ApiResult.Success(false)
            }
        }
    }

    private val patientsCallback =
        object : Fetcher.Callback2<List<PatientsByMobileNumberItem>> {
            override fun onError(throwable: Throwable) {
                patientsResult.value = ApiResult.Failure(throwable.toString())
            }

            override fun onSuccess(result: List<PatientsByMobileNumberItem>) {
                patientsResult.value = ApiResult.Success(result)
            }
        }

    /**
     * MobileNumber takes the country first and the number second. Unlike registerResult,
     * patientsResult gets no Loading state before the fetch.
     */
    fun loginWithMobile(onlyNumber:String,onlyCountry:String) {
        viewModelScope.launch {
            loginWithMobileUseCase.fetch(MobileNumber(onlyCountry,onlyNumber), patientsCallback)
        }
    }

    fun registerUser(registerUser: RegisterUser) {
        EventsUtils.sendEventWithData("RequestedUserRegistration",
            Json.gson().toJson(registerUser))
        viewModelScope.launch {
            registerResult.value = ApiResult.Loading
            patientUseCase.fetch(registerUser, registerCallback)
        }
    }
}
