/*
 * Loads the contact phone number and offers a button that opens the dialer with it. onViewCreated
 * gets the PatientEducationViewModel scoped to the activity, so fragments in the same activity
 * share it. It asks that model for "ContactUs" content for the device's country code and observes
 * contactUsResult. handleContactUs stores the number only when a Success arrives. onCallClick
 * reads that stored number: if it is still null because loading is in progress or failed, the user
 * sees a toast and an insight event is sent instead of a dial.
 */
package com.brirotro.sdk.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.velvinex.life.ViewIds
import com.velvinex.life.viewmodel.PatientEducationViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.json.Json
import com.brinerio.models.ContactUsModel
import com.brinerio.models.PageContentType
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.result.ApiResult
import timber.log.Timber
import vigo.life.android.R

class NoActiveCaseDialog : DialogFragment() {

    private val logTag = NoActiveCaseDialog::class.java.simpleName
    /**
     * Null until handleContactUs receives a Success; no other code writes it.
     */
    private var contactNumber: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.no_active_case_popup, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val patientEducationViewModel = ViewModelProvider(this.requireActivity())[PatientEducationViewModel::class.java]
        // The !! throws if the fragment is no longer attached to an activity at this point.
        val siteCode = CountryContentProvider.getCountryCode(
            activity?.applicationContext!!,
            getString(R.string.default_country)
        )

        patientEducationViewModel.loadContent(PageContentType("TEXT", "ContactUs", "ContactUs", siteCode), false, true)
        // The observer is tied to viewLifecycleOwner, so it stops receiving updates once the
        // dialog's view is destroyed.
        patientEducationViewModel.contactUsResult.observe(viewLifecycleOwner, { result ->
            handleContactUs(result)
        })
        AppLogUtilities.logI("$logTag open Guest user dialog")
        val callButton = requireView().findViewById<AppCompatButton>(ViewIds.Ids.callButton)
        callButton.setOnClickListener {
            onCallClick(it)
        }
    }


    private fun onCallClick(view: View) {
        if (contactNumber != null) {
            // The local copy of the nullable dialog property lets the null check and the dismiss
            // act on the same reference.
            val dialog = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // For a number 12345 the data URI is "tel:12345".
            val phoneIntent = Intent(Intent.ACTION_DIAL)
            phoneIntent.data = Uri.parse("tel:$contactNumber")
            EventsUtils.sendEventWithKeyValue(
                "ContactedThroughCall",
                "mobileNumber",
                Uri.parse(contactNumber.toString()).toString()
            )
            startActivity(phoneIntent)
        } else {
            AppLogUtilities.logI("$logTag Unable to fetch contact details")
            Toast.makeText(requireContext(), "Unable to fetch contact details", Toast.LENGTH_SHORT)
                .show()
            EventsUtils.sendInsightEvent("UnableToFetchContactDetails")
        }
    }

    /**
     * Loading and Failure only log, so after a failure contactNumber keeps whatever value it held
     * before. A null result is ignored.
     */
    private fun handleContactUs(result: ApiResult<ContactUsModel>?) {
        when (result) {
            is ApiResult.Loading -> {
                AppLogUtilities.logI("$logTag contactDetails loading")
                Timber.v("contactDetails loading")
            }

            is ApiResult.Success -> {
                contactNumber = result.data.number
                AppLogUtilities.logI("$logTag contactDetails result success ")
                Timber.v("contactDetails result success %s", Json.gson().toJson(result))
                Timber.v("contactDetails contact number %s", contactNumber)
                AppLogUtilities.logI("$logTag contactDetails contact number $contactNumber")
            }

            is ApiResult.Failure -> {
                AppLogUtilities.logI("$logTag contactDetails result failed ${result.message}")
                Timber.v("contactDetails result failed %s", result.message)
            }

            null -> {}
        }
    }
}
