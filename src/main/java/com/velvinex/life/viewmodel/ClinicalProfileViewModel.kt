/*
 * Runs three remote patient operations for the UI: loading a customer, loading the medical-details
 * questions and updating a user. Each public method launches a coroutine in viewModelScope and
 * hands its argument, plus a matching callback object, to a use case. The callback then posts
 * ApiResult.Success or ApiResult.Failure to its own StatusLiveData, which observers read. Each
 * operation has its own callback and LiveData, so the calls need no fixed order.
 */
package com.velvinex.life.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Customer
import com.brinerio.models.MedicalDetailsQuestionsMaster
import com.brinerio.models.RegisterUser
import com.brinerio.usecase.patient.FetchCustomerUseCase
import com.brinerio.usecase.patient.PatientUpdateUseCase
import com.brinerio.usecase.patient.UpdateUserUseCase
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.util4.StatusLiveData
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Hilt supplies the three use cases. The callback properties are set up during construction, so
 * they already exist when any public method passes them on.
 */
@HiltViewModel
class ClinicalProfileViewModel @Inject constructor(
    private val medicalDetailsMasterUseCase: PatientUpdateUseCase,
    private val updateUserUseCase: UpdateUserUseCase,
    private val fetchCustomerUseCase: FetchCustomerUseCase,
) : ViewModel() {

    /**
     * Only medicalDetailsCallback writes here, and this class never posts Loading to it, so
     * observers see nothing until the first result.
     */
    var medicalDetailsLiveData: StatusLiveData<ApiResult<MedicalDetailsQuestionsMaster?>> =
        StatusLiveData()
    var customerLiveData: StatusLiveData<ApiResult<Customer?>> = StatusLiveData()
    var fetchCustomerLiveData: StatusLiveData<ApiResult<Customer?>> = StatusLiveData()

    /**
     * Only this method posts Loading before its request, so observers see Loading and then Success
     * or Failure.
     */
    fun fetchCustomer(model: Any) {
        viewModelScope.launch {
            fetchCustomerLiveData.setValue(ApiResult.Loading)
            fetchCustomerUseCase.fetch(model, fetchCustomerCallback)
        }
    }


    fun fetchMedicalDetails(model: Any) {
        viewModelScope.launch {
            medicalDetailsMasterUseCase.fetch(model, medicalDetailsCallback)
        }
    }

    fun updateUser(registerUser: RegisterUser) {
        viewModelScope.launch {
            updateUserUseCase.fetch(registerUser, customerCallback)
        }
    }

    /**
     * Failure keeps only throwable.toString(), the class name plus message, so the stack trace is
     * not passed on; the other two callbacks do the same.
     */
    private val medicalDetailsCallback = object : Fetcher.Callback2<MedicalDetailsQuestionsMaster> {
        override fun onError(throwable: Throwable) {
            medicalDetailsLiveData.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: MedicalDetailsQuestionsMaster) {
            medicalDetailsLiveData.value = ApiResult.Success(result)
        }
    }

    /**
     * Handles replies to updateUser. Because it saves to SharedPrefs before posting, an observer
     * that reacts to Success can already read the new values there.
     */
    private val customerCallback = object : Fetcher.Callback2<Customer> {
        override fun onError(throwable: Throwable) {
            customerLiveData.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: Customer) {
            // Cache the updated customer and its case number before publishing it
            SharedPrefs.put(AppKeys.CUSTOMER_INFO, result)
            SharedPrefs.put(AppKeys.CASE_NUMBER, result.patientId)
            customerLiveData.value = ApiResult.Success(result)
        }
    }

    /**
     * Handles replies to fetchCustomer. Unlike customerCallback, it only publishes the result and
     * writes nothing to SharedPrefs.
     */
    private val fetchCustomerCallback = object : Fetcher.Callback2<Customer> {
        override fun onError(throwable: Throwable) {
            fetchCustomerLiveData.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: Customer) {
            fetchCustomerLiveData.value = ApiResult.Success(result)
        }
    }
}
