/*
 * Builds a five-field referral form in code, checks it on submit, and sends it through a
 * ReferFriendViewModel scoped to the activity. The dialog fetches that view model from the
 * activity's provider whenever it needs it, so the observer and submit share one instance. The
 * observer ignores results until this dialog's submit sets sent. A Loading result shows progress,
 * a Success shows a toast and dismisses the dialog, and a Failure shows the failure's message
 * while keeping the form open for another try.
 */
package com.brirotro.sdk.ui

import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.FriendDetails
import com.brinerio.models.MobileNumber
import com.brinerio.models.ReferAFriendModel
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.result.ApiResult
import com.velvinex.life.viewmodel.ReferFriendViewModel
import vigo.life.android.R

/**
 * Menu's "Refer a friend": takes the friend's name, e-mail and mobile number and sends them
 * through ReferFriendViewModel.referAFriend (the signed-in patient's own guest details are not
 * replaced, so saveGuestInfo is false).
 */
class ReferFriendDialogFragment : DialogFragment() {

    /**
     * These lateinit fields are assigned in onCreateView. submit reads them and can only run from
     * the button inside that view, so they are always set by then.
     */
    private lateinit var firstName: EditText
    private lateinit var lastName: EditText
    private lateinit var email: EditText
    private lateinit var countryCode: EditText
    private lateinit var mobile: EditText
    /** Set by this opening's submit: the view model's earlier result (another opening's) is not acted on. */
    private var sent = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // setPadding takes pixels, not dp, so the margin looks smaller on dense screens.
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        root.addView(TextView(context).apply { setText(R.string.menu_refer_a_friend) })
        firstName = input("First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        lastName = input("Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        email = input("E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        countryCode = input("Country code", InputType.TYPE_CLASS_PHONE)
        mobile = input("Mobile number", InputType.TYPE_CLASS_PHONE)
        listOf(firstName, lastName, email, countryCode, mobile).forEach { root.addView(it) }
        root.addView(Button(context).apply { text = "Submit"; setOnClickListener { submit() } })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsUtils.sendInsightEvent("ReferFriendDialogShown")
        viewModel().result.observe(viewLifecycleOwner) { result ->
            if (!sent) return@observe
            when (result) {
                is ApiResult.Loading -> SettingsHelper.showProgress(activity, false)
                is ApiResult.Success -> {
                    SettingsHelper.hideProgress()
                    Toast.makeText(requireContext(), "Referral sent", Toast.LENGTH_SHORT).show()
                    // Dismisses even after the state has been saved, where a plain dismiss would
                    // throw IllegalStateException.
                    dismissAllowingStateLoss()
                }
                is ApiResult.Failure -> {
                    SettingsHelper.hideProgress()
                    Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun submit() {
        val mail = email.text.toString().trim()
        if (firstName.text.isBlank() || mobile.text.isBlank() || (mail.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(mail).matches())) {
            Toast.makeText(requireContext(), "Please enter the name, a valid e-mail and the mobile number", Toast.LENGTH_SHORT).show()
            return
        }
        // Every field is trimmed before it is packed, so surrounding spaces never reach the
        // request.
        val friend = FriendDetails(
            mail, firstName.text.toString().trim(), lastName.text.toString().trim(),
            MobileNumber(countryCode.text.toString().trim(), mobile.text.toString().trim())
        )
        EventsUtils.sendInsightEvent("ReferFriendSubmitted")
        // sent is set before the request starts, so the observer also acts on a result the call
        // posts at once.
        sent = true
        viewModel().referAFriend(false, ReferAFriendModel(friend))
    }

    /**
     * The view model is scoped to the activity, so it outlives this dialog and can still hold a
     * result from an earlier opening.
     */
    private fun viewModel() = ViewModelProvider(requireActivity())[ReferFriendViewModel::class.java]

    private fun input(label: String, type: Int) = EditText(requireContext()).apply {
        hint = label
        // TYPE_CLASS_PHONE is an input class of its own and is used alone. The other types are
        // text variations and need TYPE_CLASS_TEXT combined with them, as in TYPE_CLASS_TEXT or
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
        inputType = if (type == InputType.TYPE_CLASS_PHONE) type else InputType.TYPE_CLASS_TEXT or type
    }
}
