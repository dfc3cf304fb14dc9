/*
 * Lists the later reports of one case on the past-monitoring screen. Each row shows the evaluated
 * from and to dates of reports[i + 1] and has a button that passes the case's ReportsByCaseNumber
 * and that report's URL to the listener. Dates come from reports, while clicks read
 * report.reports[position].caseReports, so both lists must hold the same entries in the same
 * order.
 */
package com.brirotro.sdk.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvinex.life.R.id as ViewIds
import com.velvinex.life.home.menu.CaseReport
import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity
import com.brinerio.models.ReportsByCaseNumber
import com.brinerio.models.VigoReports
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.util4.DateUtils

import timber.log.Timber

import vigo.life.android.R

/**
 * position is an index into report.reports picking the case, not an adapter row position.
 */
class ReportsAdapter(
    val context: Context,
    private var report: VigoReports,
    private var reports: List<CaseReport>,
    private var position: Int,
    val listener: PastMonitoringActivity.ReportClickListener,
) : RecyclerView.Adapter<ReportsAdapter.ReportViewHolder>() {

    class ReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fromText: TextView = itemView.findViewById(ViewIds.txt_pm_from)
        val toText: TextView = itemView.findViewById(ViewIds.txt_pm_to)
        val reportButton: TextView = itemView.findViewById(ViewIds.view_report_btn)
    }

    /**
     * One row fewer than reports: the first report is the case's own (PastMonitoringAdapter's row).
     * Row i shows and opens entry i + 1. For example, 4 reports give 3 rows, and row 2 opens entry 3.
     */
    override fun getItemCount(): Int {
        return reports.size - 1
    }

    /**
     * Uses the same i + 1 offset as binding. The URL passed on is null when that entry has no
     * cardiologs.
     */
    private fun onReportClick(reportByPosition: ReportsByCaseNumber, i: Int, view: View) {
        AppLogUtilities.logI("IntermittentReportsAdapter on click on view report option")
        listener.onReportClick(
            reportByPosition,
            (reportByPosition.caseReports[i + 1] as CaseReport).cardiologs?.reportUrl
        )
    }

    override fun onBindViewHolder(holder: ReportViewHolder, i: Int) {
        Timber.v("multiple reports %s", report)

        AppLogUtilities.logI(
            "IntermittentReportsAdapter multiple reports ${report.reports?.size} and list ${reports.size}"
        )
        // When report.reports is null, no listener is attached to the button in this bind.
        report.reports?.let {
            // position must be a valid index into report.reports, or this throws
            // IndexOutOfBoundsException.
            val reportByPosition = it[position]
            AppLogUtilities.logI("IntermittentReportsAdapter list ${it.size}")

            holder.reportButton.setOnClickListener {
                onReportClick(reportByPosition, i, it)
            }
        }

        // For example, row 0 shows reports[1].
        val caseReport = reports[i + 1]

        // evaluated must be non-null on every report after the first, or the !! throws during
        // binding.
        holder.fromText.text =
            context.getString(R.string.from_duration, DateUtils.formatDateDashed(caseReport.evaluated!!.from))
        holder.toText.text =
            context.getString(R.string.to_duration, DateUtils.formatDateDashed(caseReport.evaluated!!.to))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.intermittent_reports_item, parent, false)

        return ReportViewHolder(view)
    }
}
