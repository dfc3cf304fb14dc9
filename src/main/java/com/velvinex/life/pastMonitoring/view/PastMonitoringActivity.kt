/*
 * Shows the current customer's past monitoring reports. The header comes from the customer info
 * stored in SharedPrefs. The view model is asked to load reports, and its reports LiveData drives
 * the UI through handleReportsState. On success, a vertical RecyclerView lists the reports, and
 * tapping one opens PdfViewActivity with the report's case number, timestamp and uri. Both the
 * close button and back finish the screen.
 */
package com.velvinex.life.pastMonitoring.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peel.prefs.SharedPrefs
import com.velvinex.life.home.menu.PdfViewActivity
import com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.models.ReportsByCaseNumber
import com.brinerio.models.VigoReports
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.adapter.PastMonitoringAdapter
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_past_monitoring.*
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class PastMonitoringActivity : Hilt_PastMonitoringActivity() {

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity.
     */
    private lateinit var pastMonitoringViewModel: PastMonitoringViewModel

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_past_monitoring)

        ivClose.setOnClickListener { handleCloseClick(this) }
        pastMonitoringViewModel = ViewModelProvider(this).get(PastMonitoringViewModel::class.java)

        val customerInfo = SharedPrefs.get(AppKeys.CUSTOMER_INFO)
        // If no customer info is stored, both header fields receive null and show empty.
        tvPatientId.text = customerInfo?.patientId
        tvCustomerName.text = customerInfo?.customerNameToDisplay

        pastMonitoringViewModel.loadReports()
        // The observer is bound to this activity's lifecycle, so it gets states only while the
        // activity is started.
        pastMonitoringViewModel.reports.observe(this) {state ->
            handleReportsState(state)
        }
    }

    private fun handleReportsState(state: ApiResult<VigoReports?>?) {

        // Loading shows the progress dialog (configureSdk); Success and Failure both call
        // hideProgressDialog.
        if (state is ApiResult.Loading) {

            configureSdk(this)

        } else if (state is ApiResult.Success) {

            hideProgressDialog()
            val reports = state.data
            // The report count is sent as text. With null data or a null list it becomes "null",
            // and with three reports it becomes "3".
            EventsUtils.sendEventWithKeyValue("LandedOnPastMonitoringScreen", "numberOfReports", reports?.reports?.size.toString());
            Timber.v("reports for customer success %s", reports)
            AppLogUtilities.logI("PastMonitoringActivity reports for customer success $reports")
            // Null data and an empty list both end with the empty-state label showing.
            if (reports == null) {
                tvNoReports.visibility = View.VISIBLE
            } else {
                if (reports.reports.isNullOrEmpty()) {
                    tvNoReports.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the label's layout space instead of removing it.
                    tvNoReports.visibility = View.INVISIBLE
                    val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                    rvReports?.layoutManager = layoutManager
                    rvReports.adapter = PastMonitoringAdapter(this, reports, object :
                        ReportClickListener {
                        override fun onReportClick(
                            reportsByCaseNumber: ReportsByCaseNumber,
                            uri: String?
                        ) {
                            val intent = Intent(this@PastMonitoringActivity, PdfViewActivity::class.java)
                            // The flag is written as true before PdfViewActivity starts.
                            SharedPrefs.put(
                                AppKeys.AFTER_REPORT_REVIEW_PDF_DISMISS_MSG,
                                true
                            )
                            intent.putExtra("uri", uri)
                            intent.putExtra("caseNumber", reportsByCaseNumber.caseNumber)
                            // reportId is the timestamp of the first entry in caseReports,
                            // converted to a string.
                            intent.putExtra("reportId", reportsByCaseNumber.caseReports[0].timeStamp.toString())
                            intent.putExtra("reportTitle", resources.getString(R.string.view_report))
                            startActivity(intent)
                            AppLogUtilities.logI("PastMonitoringActivity Report clicked")
                            Timber.v("report clicked")
                        }
                    })
                }
            }

        } else if (state is ApiResult.Failure) {

            hideProgressDialog()
            // A failure is reported with the same count as an empty list, and apart from hiding
            // the dialog the UI is left unchanged.
            EventsUtils.sendEventWithKeyValue("LandedOnPastMonitoringScreen", "numberOfReports", "0")
            Timber.v("reports for customer failed")
            AppLogUtilities.logI("PastMonitoringActivity reports for customer failed")
        }
    }

    /**
     * Implemented inline in handleReportsState and passed to PastMonitoringAdapter.
     */
    interface ReportClickListener {
        fun onReportClick(report: ReportsByCaseNumber, uri: String?)
    }

    private companion object {
        /**
         * Companion functions have no instance, so the activity is passed in to be finished.
         */
        private fun handleCloseClick(activity: PastMonitoringActivity) {
            EventsUtils.sendInsightEvent("ClosedPastMonitoringScreen")
            activity.finish()
        }
    }
}
