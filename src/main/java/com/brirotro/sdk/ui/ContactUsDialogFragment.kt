/*
 * Shows a centered dialog with support phone, email and WhatsApp contacts, loaded through the
 * activity-scoped PatientEducationViewModel. onViewCreated asks the view model for the "ContactUs"
 * text content for the current country and then observes contactUsResult. Each Success result
 * stores the three values in fields and shows or hides each contact row. The click handlers read
 * those fields, so a tap before any Success finds them null and shows a toast and an insight event
 * instead of starting an intent.
 */
package com.brirotro.sdk.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.velvinex.life.R.id as ViewIds
import com.velvinex.life.viewmodel.PatientEducationViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.ContactUsModel
import com.brinerio.models.PageContentType
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.CountryContentProvider

import timber.log.Timber

import vigo.life.android.R

internal class ContactUsDialogFragment : DialogFragment() {

    /**
     * These three are set only by showContactDetails on a Success result and stay null until then;
     * the call and email handlers test them before building intents.
     */
    private var phoneNumber: String? = null
    private var email: String? = null
    private var whatsAppNumber: String? = null
    /**
     * Simple class name, used as the prefix of every AppLogUtilities message from this dialog.
     */
    private val tag = ContactUsDialogFragment::class.java.simpleName

    /**
     * Dismisses the dialog before leaving the app. ACTION_DIAL only opens the dialer with the
     * number filled in, so the user still has to confirm the call. If no number has arrived yet,
     * the user gets a toast and nothing is launched.
     */
    private fun onCallClick(it: View) {
        if (phoneNumber != null) {
            dialog?.dismiss()
            val intent = Intent(Intent.ACTION_DIAL)
            // For a stored number "12345" this gives the URI "tel:12345".
            intent.data = Uri.parse("tel:$phoneNumber")
            // Parsing the raw number and calling toString gives back the same text, so the
            // analytics event records the number exactly as stored.
            val uri = Uri.parse(phoneNumber.toString())
            EventsUtils.sendEventWithKeyValue(
                "ContactedThroughCall",
                "mobileNumber",
                uri.toString()
            )
            startActivity(intent)
        } else {
            Toast.makeText(requireContext(), "Unable to fetch contact details", Toast.LENGTH_SHORT)
                .show()
            EventsUtils.sendInsightEvent("UnableToFetchContactDetails")
            AppLogUtilities.logI("$tag callSupportBtn Unable to fetch contact details")
        }
    }

    private fun onWhatsAppClick(it: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://api.whatsapp.com/send?phone=+910000000000&text=Hello Acme")
        startActivity(intent)
    }

    /**
     * Builds a single-recipient ACTION_SEND with a fixed subject and body, and wraps it in a
     * chooser so the user picks the mail app. The analytics event is sent only after the chooser
     * has been started.
     */
    private fun onEmailClick(it: View) {
        if (email != null) {
            dialog?.dismiss()
            val intent = Intent(Intent.ACTION_SEND)

            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Regarding technical support")
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "I would like to place an order for AcmeCare. Please call me on"
            )
            // The "message/rfc822" type limits the chooser to apps that declare they handle email
            // messages.
            intent.type = "message/rfc822"

            startActivity(Intent.createChooser(intent, "Send Email using:"))
            EventsUtils.sendEventWithKeyValue(
                "ContactedThroughEmail",
                "email",
                arrayOf(email)
            )
        } else {
            Toast.makeText(requireContext(), "Unable to fetch contact details", Toast.LENGTH_SHORT)
                .show()
            EventsUtils.sendInsightEvent("UnableToFetchContactDetails")
            AppLogUtilities.logI("$tag emailSupportBtn Unable to fetch contact details")
        }
    }

    /**
     * The close and dismiss buttons act the same: each just dismisses the dialog.
     */
    private fun onCloseClick(it: View) {
        dialog?.dismiss()
    }

    private fun onDismissClick(it: View) {
        dialog?.dismiss()
    }

    /**
     * Inflates without attaching to container; DialogFragment puts the returned view into its
     * dialog window.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_us_dialog, container, false)
    }

    /**
     * This runs once the dialog and its window exist. The !! calls need the fragment to be shown
     * as a dialog. A transparent window background leaves only the layout's own background
     * visible, full width and content height, and a tap outside cancels the dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * Records the open event, fills the header, starts the content request, then wires the
     * observer and click listeners. The view model comes from requireActivity(), so it is shared
     * with the host activity rather than owned by this dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsUtils.sendInsightEvent("TappedOnContactUs")
        AppLogUtilities.logI("$tag show contact us dialog")
        val contactUs = context?.resources?.getText(R.string.contact_us)
        view.findViewById<TextView>(ViewIds.viewContactUsTextId).text = contactUs.toString()
        val viewModel = ViewModelProvider(requireActivity()).get(
            PatientEducationViewModel::class.java
        )
        // activity!! throws if the fragment is not attached. The default_country string is passed
        // along with the application context.
        val country = CountryContentProvider.getCountryCode(
            activity!!.applicationContext,
            getString(R.string.default_country)
        )
        // The request is issued before the observer is attached; its result arrives through
        // contactUsResult below. What the two boolean flags control is defined inside loadContent.
        viewModel.loadContent(
            PageContentType(
                "TEXT",
                "ContactUs", "ContactUs", country
            ), false, true
        )
        // Assigning paintFlags, rather than OR-ing, leaves underline as the only paint flag on
        // each of these three links.
        view.findViewById<TextView>(ViewIds.callSupportBtn).paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(ViewIds.emailSupportBtn).paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(ViewIds.whatsappSupportBtn).paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        // Observing with viewLifecycleOwner ties updates to this view's lifetime, so
        // showContactDetails is not called after the view is destroyed.
        viewModel.contactUsResult.observe(viewLifecycleOwner) {
            showContactDetails(it)
        }
        view.findViewById<TextView>(ViewIds.callSupportBtn).setOnClickListener {
            onCallClick(it)
        }
        view.findViewById<TextView>(ViewIds.whatsappSupportBtn).setOnClickListener {
            onWhatsAppClick(it)
        }
        view.findViewById<TextView>(ViewIds.emailSupportBtn).setOnClickListener {
            onEmailClick(it)
        }
        view.findViewById<AppCompatButton>(ViewIds.closeBtn).setOnClickListener {
            onCloseClick(it)
        }
        view.findViewById<AppCompatButton>(ViewIds.dismissBtn).setOnClickListener {
            onDismissClick(it)
        }
    }

    /**
     * Loading and Failure only log and leave the fields and rows unchanged. Success overwrites all
     * three fields and sets visibility per contact. Phone and WhatsApp are hidden when null, empty
     * or containing "N/A", but email is hidden only when null.
     */
    private fun showContactDetails(result: ApiResult<ContactUsModel>) {
        when (result) {
            is ApiResult.Loading -> {
                Timber.v("contactDetails loading")
            }
            is ApiResult.Success -> {
                val contactUsModel = result.data
                phoneNumber = contactUsModel.number
                email = contactUsModel.email
                whatsAppNumber = contactUsModel.watsAppNumber
                // For example, "N/A" or "" hides the call icon and text. "12345" shows both, with
                // the text "12345".
                if (phoneNumber.isNullOrEmpty() || phoneNumber!!.contains("N/A")) {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportCallImg).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.callSupportBtn).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportCallImg).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.callSupportBtn).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.callSupportBtn).text =
                        phoneNumber.toString()
                }
                // An empty email string is not null, so it leaves the row visible with blank text.
                if (email == null) {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportMailImg).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.emailSupportBtn).visibility =
                        View.GONE
                    // This text is set while the row is GONE; a later Success with an email
                    // replaces it.
                    requireView().findViewById<TextView>(ViewIds.emailSupportBtn).text =
                        resources.getString(R.string.support_email)
                } else {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportMailImg).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.emailSupportBtn).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.emailSupportBtn).text =
                        email.toString()
                }
                // Same rule as the phone row. The row shows the number, but the WhatsApp click
                // handler builds its link without reading whatsAppNumber.
                if (whatsAppNumber.isNullOrEmpty() || whatsAppNumber!!.contains("N/A")) {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportWhatsappImg).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.whatsappSupportBtn).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(ViewIds.viewSupportWhatsappImg).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.whatsappSupportBtn).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.whatsappSupportBtn).text =
                        whatsAppNumber.toString()
                }
                // Writes all three contact values to both Timber and the app log.
                Timber.v(
                    "contactDetails contact number %s--%s--%s",
                    phoneNumber,
                    email,
                    whatsAppNumber
                )
                AppLogUtilities.logI(
                    "$tag contactDetails contact number $phoneNumber, " +
                        "email $email whatsAppNumber $whatsAppNumber"
                )
            }
            is ApiResult.Failure -> {
                // Nothing is reset on failure, so rows keep their layout defaults or the state
                // from an earlier Success.
                Timber.v(
                    "contactDetails result failed %s", result.message
                )
                AppLogUtilities.logI("$tag contactDetails result failed ${result.message}")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
