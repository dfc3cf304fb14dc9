/*
 * Shows the known symptom labels as tappable items. A tap sends an analytics event that marks the
 * symptom as "existing", then hands the matching CaseActivityEventMaster to the listener.
 * LogSymptomsFragment uses that listener to submit the label as a logged symptom. The list is read
 * by position at both bind time and tap time.
 */
package com.brirotro.sdk.casehome

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.CaseActivityEventMaster
import vigo.life.android.R

class LogSymptomsAdapter(
    val context: Context,
    var caseActivityEventMasters: List<CaseActivityEventMaster>,
    val onItemClickListener: LogSymptomsFragment.OnEventClickListener
) : RecyclerView.Adapter<LogSymptomsAdapter.LogSymptomsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogSymptomsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.log_symptoms_item, parent, false)
        return LogSymptomsViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: LogSymptomsViewHolder, position: Int) {
        holder.labelView.text = caseActivityEventMasters[position].label
        // Only the label view is clickable, not the whole row, and the lambda captures the bound
        // position.
        holder.labelView.setOnClickListener { onLabelClicked(holder, position, it) }
    }

    private fun onLabelClicked(holder: LogSymptomsViewHolder, position: Int, it: View) {
        // The symptom name is taken from the label's displayed text, which is the label bound for
        // this position.
        EventsUtils.sendEventWithTwoKeyValues(
            "UserAddedNewSymptoms", "symptomType", "existing",
            "symptomName", holder.labelView.text.toString()
        )


        // Forwarding the master object lets the receiver use its fields; LogSymptomsFragment
        // submits only its label.
        onItemClickListener.onEventClicked(caseActivityEventMasters[position])
    }

    override fun getItemCount(): Int {
        return caseActivityEventMasters.size
    }

    class LogSymptomsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById(ViewIds.Ids.symptom_name)
    }
}
