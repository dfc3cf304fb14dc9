/*
 * Shows a terms-and-conditions list in a dialog whose OK button dismisses it. onViewCreated builds
 * a TermsItemAdapter over termsItems and attaches it to the RecyclerView. loadTermsItems then
 * appends nine string-resource entries, each with the same dot icon, and notifies the adapter. The
 * fragment and the adapter share one list instance, so the entries appear once
 * notifyDataSetChanged runs.
 */
package com.brirotro.sdk.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds.Ids
import com.brirotro.sdk.ui.MenuItem
import vigo.life.android.R

class TermsAndConditionsDialog : DialogFragment(){


    /**
     * This list backs the adapter directly. It belongs to the fragment instance, not to its view.
     */
    private val termsItems: MutableList<MenuItem> = ArrayList()

    /**
     * Assigned in onViewCreated. loadTermsItems reads it, so calling that method any earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var termsAdapter: TermsItemAdapter

    private fun loadTermsItems() {
        var item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.ecg_monitoring_sol_can_be_availed))
        termsItems.add(item)

        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.this_sol_does_not_provide_live))
        termsItems.add(item)

        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.your_ecg_report_is_sent_to_your_doctor))
        termsItems.add(item)


        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.the_ecg_shown_in_the_mobile_app_is))
        termsItems.add(item)


        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.your_ecg_data_is_uploaded_to_the_cloud))
        termsItems.add(item)


        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.please_ensure_the_ecg_device_is_fully))
        termsItems.add(item)

        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.ensure_you_secure_the_device_in_the_charging))
        termsItems.add(item)


        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.neither_the_report_or_the_ecg_wave))
        termsItems.add(item)


        item = MenuItem(R.drawable.dot_circle,resources.getString(R.string.if_you_free_any_symptoms_during_the_period))
        termsItems.add(item)

        // A full refresh tells the adapter to rebind every row from the shared list, which now
        // holds the nine appended entries.
        termsAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =

        inflater.inflate(R.layout.fragment_terms_and_conditions_dialog, container , false)


    /**
     * Transparent background, full width, height fitted to the content and centred; taps outside
     * the dialog cancel it.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.setLayout(width, height)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadTermsItems runs below, because that method ends by
        // notifying it.
        termsAdapter = TermsItemAdapter(termsItems)

        // layout manager
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        // Each step looks up the RecyclerView again by id. The safe calls skip a step silently if
        // the layout has no such view.
        requireView().findViewById<RecyclerView>(Ids.recyclerView)
            ?.apply{
                setLayoutManager(layoutManager)
            }
        requireView().findViewById<RecyclerView>(Ids.recyclerView)?.apply {
            itemAnimator = DefaultItemAnimator()
        }
        requireView().findViewById<RecyclerView>(Ids.recyclerView)?.adapter = termsAdapter
        loadTermsItems()

        // Declares that the RecyclerView's own size does not depend on adapter content, so content
        // updates need not re-measure it.
        requireView().findViewById<RecyclerView>(Ids.recyclerView)?.setHasFixedSize(true)

        requireView().findViewById<AppCompatButton>(Ids.ok)?.setOnClickListener {
            dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
