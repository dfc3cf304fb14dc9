/*
 * The patient list is fixed at construction. Each row is inflated from R.layout.text_view and
 * shows the patient's customerName in its R.id.textView.
 */
package com.brirotro.sdk.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinerio.models.PatientsByMobileNumberItem

import vigo.life.android.R

/**
 * Rows of the patients registered under one mobile number; a tapped row is handed to the listener.
 */
class PatientsAdapter(
    private val patients: List<PatientsByMobileNumberItem>,
    private val listener: Listener,
) : RecyclerView.Adapter<PatientsAdapter.PatientViewHolder>() {

    interface Listener {
        fun onPatientSelected(patientsByMobileNumberItems: PatientsByMobileNumberItem)
    }

    class PatientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once when the holder is created, then reused across binds.
         */
        val nameText: TextView = itemView.findViewById(R.id.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.text_view, parent, false)
        return PatientViewHolder(view)
    }

    override fun onBindViewHolder(holder: PatientViewHolder, position: Int) {
        val patient = patients[position]
        holder.nameText.text = patient.customerName
        // The click listener is replaced on each bind, so a recycled row always reports the
        // patient now shown in it.
        holder.itemView.setOnClickListener { listener.onPatientSelected(patient) }
    }

    override fun getItemCount(): Int {
        return patients.size
    }
}
