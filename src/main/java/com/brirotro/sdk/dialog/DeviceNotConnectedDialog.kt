/*
 * Shows a message telling the user the device still cannot connect, and makes the tail of that
 * message a link to the contact dialog. onViewCreated sets the message and then hands the text
 * view to setupLinkText, which replaces the text with a spanned copy. Tapping the link dismisses
 * this dialog and shows ContactUsDialogFragment under the tag "connectedDialog". Any fragment
 * already held under that tag is removed first. onStart sizes the window to full width, centers it
 * and lets an outside tap close it.
 */
package com.brirotro.sdk.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.velvinex.life.ViewIds
import com.brirotro.sdk.ui.ContactUsDialogFragment
import vigo.life.android.R

class DeviceNotConnectedDialog : DialogFragment() {

        override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_not_connect, container, false)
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
        val title = requireView().findViewById<TextView>(ViewIds.Ids.notAbleToConnectText)
        title?.text = getString(R.string.still_not_able_to_connect_device)
        // Both lookups use the same id, so title and linkText are the same view, and setupLinkText
        // overwrites the plain text set just above.
        val linkText = requireView().findViewById<TextView>(ViewIds.Ids.notAbleToConnectText)
        if (linkText != null) {
            setupLinkText(linkText)
        }
    }

    // Makes the last 15 characters of the text a link that opens the contact dialog
    private fun setupLinkText(view: TextView) {
        val spannableString = SpannableStringBuilder(getString(R.string.still_not_able_to_connect_device))
        // The span runs from length minus 15 to the end. For a 40-character string it covers
        // characters 25 to 40. If the string is shorter than 15 characters, the start index is
        // negative and setSpan throws.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                dialog!!.dismiss()
                showConnectedDialog()
            }
        }, spannableString.length - 15, spannableString.length, 0)

        // Without LinkMovementMethod, taps are not routed to the ClickableSpan.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spannableString, TextView.BufferType.SPANNABLE)
        // A transparent highlight removes the colored flash on the link when it is tapped.
        view.highlightColor = resources.getColor(R.color.transparent, null)
        view.setLinkTextColor(resources.getColor(R.color.vigo_ascent_color, null))
    }

    private fun showConnectedDialog() {
        val dialogFragment: DialogFragment = ContactUsDialogFragment()
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        // Removing any fragment already held under "connectedDialog" in the same transaction keeps
        // a second contact dialog from stacking on the first.
        val prevFragment = requireActivity().supportFragmentManager.findFragmentByTag("connectedDialog")
        prevFragment?.let { fragmentTransaction.remove(it) }
        dialogFragment.show(fragmentTransaction, "connectedDialog")
    }

}
