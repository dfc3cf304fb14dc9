/*
 * Exposes past monitoring reports to observers through a StatusLiveData that holds an ApiResult.
 * loadReports launches in viewModelScope and hands the use case one shared callback, which writes
 * Success with the possibly null reports or Failure with the error text.
 */
package com.velvinex.life.pastMonitoring.viewModel

import com.brirotro.sdk.async.Fetcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinerio.models.VigoReports
import com.brinerio.usecase.patient.PastMonitoringsUseCase
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.StatusLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class PastMonitoringViewModel @Inject constructor(private val pastMonitoringsUseCase: PastMonitoringsUseCase) : ViewModel() {
    var reports: StatusLiveData<ApiResult<VigoReports?>> = StatusLiveData()
    /**
     * One callback instance serves every load, so if loads overlap, whichever result arrives last
     * is what reports keeps.
     */
    private val reportCallback: Fetcher.Callback2<VigoReports> = object : Fetcher.Callback2<VigoReports> {
        override fun onSuccess(value: VigoReports?) {
            reports.value = ApiResult.Success(value)
        }
        override fun onError(throwable: Throwable) {
            // Only the throwable's string form is kept, not the throwable itself.
            reports.value = ApiResult.Failure(throwable.toString())
        }
    }
    fun loadReports() {
        viewModelScope.launch {
            // Each load first resets reports to ApiResult.Loading, so observers see that value until one of
            // the callbacks replaces it.
            reports.value = ApiResult.Loading
            pastMonitoringsUseCase.fetch("",reportCallback)
        }
    }
}
