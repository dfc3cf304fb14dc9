/*
 * Shows a centered, full-width dialog with a close button and a message whose tail carries a
 * tappable link. Tapping the link dismisses this dialog and opens ContactUsDialogFragment under
 * the tag "contactUsDialog", replacing any copy already shown under that tag. Views are looked up
 * by id through a map cache, which is emptied when the view hierarchy is destroyed.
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
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.brirotro.sdk.ui.ContactUsDialogFragment
import com.velvinex.life.R.id as ViewIds
import vigo.life.android.R

class ContactSupportDialog : DialogFragment() {
    /**
     * Builds a spannable copy of the message string and attaches one ClickableSpan to it.
     * LinkMovementMethod is what lets the span receive taps, and the transparent highlight color
     * hides the press highlight.
     */
    private fun styleLinkText(tv: TextView) {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Closes this dialog, then shows the contact dialog through the activity's
                // fragment manager rather than this fragment's child manager.
                dialog?.dismiss()
                openContactUs()
            }
        }
        val text = getString(R.string.you_need_to_be_registered_with_vigo_to_init_ecg)
        val ss = SpannableStringBuilder(text)
        // the link covers a fixed character range counted back from the end of the message
        val start = ss.length - 43
        // Example: for a 100-character message the span covers indexes 57 to 72 with the end
        // exclusive, so 15 characters are clickable.
        val endClick = ss.length - 28
        ss.setSpan(clickableSpan, start, endClick, 0)
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(ss, TextView.BufferType.SPANNABLE)
        tv.highlightColor = resources.getColor(R.color.transparent, null)
        tv.setLinkTextColor(resources.getColor(R.color.vigo_ascent_color, null))
    }

    private fun openContactUs() {
        val contactUsDialogFragment = ContactUsDialogFragment()
        val contactUsDialogFragmentTag = "contactUsDialog"
        // Removing an existing fragment with the same tag and showing the new one happen in one
        // transaction, so only one contact dialog is left under that tag.
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        val contactUsFragment: Fragment? =
            requireActivity().supportFragmentManager.findFragmentByTag(contactUsDialogFragmentTag)
        if (contactUsFragment != null) {
            transaction.remove(contactUsFragment)
        }
        contactUsDialogFragment.show(transaction, contactUsDialogFragmentTag)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_regwithvigo_contact_support_dialog, container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()

        // These window settings go in onStart because the dialog window exists by then: width
        // fills the screen, height wraps the content, and a touch outside cancels.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // transparent background!
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(ViewIds.btn_close_contact_support) as AppCompatButton?)?.setOnClickListener {
            dialog?.dismiss()
        }
        (getCachedView(ViewIds.tv_contact_support_message) as TextView?)?.let {
            styleLinkText(it)
        }
    }

    /**
     * Cache of views by id, filled lazily by getCachedView.
     */
    private val views = mutableMapOf<Int, View>()
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached entries belong to the destroyed hierarchy. Clearing them keeps getCachedView from
        // returning old views after the view is recreated.
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    /**
     * Returns the cached view for the id, otherwise looks it up in the current root view and
     * caches a hit. It yields null when there is no root view or no match, and misses are not
     * cached.
     */
    fun getCachedView(@IdRes id: Int) = views[id] ?: view?.findViewById<View?>(id)?.also {
        views[id] = it
    }
}
