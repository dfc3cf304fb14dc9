/*
 * Each row is built entirely in code as a vertical LinearLayout holding the case number, a
 * view-report text and a nested RecyclerView. The nested list gets its own ReportsAdapter, built
 * from the whole reports object, the case's report list and the row position. It receives the same
 * listener as the row's button.
 */
package com.brirotro.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.models.VigoReports
import com.brirotro.sdk.ui.ReportsAdapter
import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity
import vigo.life.android.R

/**
 * Past monitorings, one row per case: the case number, its report (the case's first report) and
 * the list of its intermittent reports (ReportsAdapter).
 */
class PastMonitoringAdapter(
    val context: Context,
    private val reports: VigoReports,
    private val listener: PastMonitoringActivity.ReportClickListener
) : RecyclerView.Adapter<PastMonitoringAdapter.CaseViewHolder>() {

    class CaseViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val caseNumber = TextView(row.context)
        val reportButton = TextView(row.context)
        val intermittentReports = RecyclerView(row.context)

        init {
            row.addView(caseNumber)
            row.addView(reportButton)
            row.addView(intermittentReports)
        }
    }

    /**
     * A null report list shows no rows, so onBindViewHolder's !! is never reached with null.
     */
    override fun getItemCount(): Int = reports.reports?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaseViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding values are raw pixels, not dp.
            setPadding(0, 16, 0, 16)
        }
        return CaseViewHolder(row)
    }

    override fun onBindViewHolder(holder: CaseViewHolder, position: Int) {
        val case = reports.reports!![position]
        holder.caseNumber.text = case.caseNumber
        holder.reportButton.setText(R.string.view_report)
        holder.reportButton.setOnClickListener {
            // The URL is null when the case has no reports or its first report carries no
            // cardiologist report.
            listener.onReportClick(case, case.caseReports.firstOrNull()?.cardiologs?.reportUrl)
        }
        // A recycled holder gets a fresh layout manager and adapter on every bind, which replaces
        // the previous case's list.
        holder.intermittentReports.layoutManager = LinearLayoutManager(context)
        holder.intermittentReports.adapter = ReportsAdapter(context, reports, case.caseReports, position, listener)
    }
}
