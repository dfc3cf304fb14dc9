/*
 * Builds its form in code, with no layout: a date picker capped at today, gender radio buttons and
 * a Save button. save() checks the choice, builds the birth date and passes it to the
 * activity-scoped view model. The observer set up in onViewCreated then handles Loading, Success
 * and Failure. The view model outlives each dialog, so the saving flag gates that observer, and
 * show2 stops a second copy from being added.
 */
package com.velvinex.life

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.RegisterUser
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.constants.AppConstants
import com.brirotro.sdk.result.ApiResult
import com.velvinex.life.viewmodel.ClinicalProfileViewModel
import java.util.Calendar

/**
 * Asks for the two details the monitoring needs before a patch is connected, date of birth and
 * gender, saves them through ClinicalProfileViewModel.updateUser and, once saved, sets the
 * "mandatoryClinicalDetailsPopup" fragment result on the activity.
 */
class MandatoryDetailsPopup : DialogFragment() {

    private lateinit var datePicker: DatePicker
    /**
     * Both views are assigned in onCreateView, before onViewCreated or a Save click reads them.
     */
    private lateinit var genderGroup: RadioGroup
    /** Set by this opening's save: the view model's earlier result (another opening's) is not acted on. */
    private var saving = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        content.addView(TextView(context).apply { text = "Please complete your clinical profile" })
        content.addView(TextView(context).apply { text = "Date of birth" })
        datePicker = DatePicker(context).apply { maxDate = System.currentTimeMillis() }
        content.addView(datePicker)
        content.addView(TextView(context).apply { text = "Gender" })
        genderGroup = RadioGroup(context)
        // Radio ids are index + 1, so 1 to 3, and save() maps an id back as GENDERS[id - 1]; the
        // group's -1 for no choice stays below 1.
        GENDERS.forEachIndexed { index, gender ->
            genderGroup.addView(RadioButton(context).apply { id = index + 1; text = gender.lowercase().replaceFirstChar { it.uppercase() } })
        }
        content.addView(genderGroup)
        content.addView(Button(context).apply { text = "Save"; setOnClickListener { save() } })
        return ScrollView(context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsUtils.sendInsightEvent("MandatoryDetailsPopupShown")
        if (requireArguments().getBoolean(SCROLL_TO_DOB)) {
            // Posted so the scroll runs after layout, when datePicker.top is known; the cast holds
            // because onCreateView returns a ScrollView.
            view.post { (view as ScrollView).smoothScrollTo(0, datePicker.top) }
        }
        val viewModel = ViewModelProvider(requireActivity())[ClinicalProfileViewModel::class.java]
        // LiveData gives a new observer its latest value at once, which is why the saving check
        // comes first.
        viewModel.customerLiveData.observe(viewLifecycleOwner) { result ->
            if (!saving) return@observe
            when (result) {
                is ApiResult.Loading -> SettingsHelper.showProgress(activity, false)
                is ApiResult.Success -> {
                    SettingsHelper.hideProgress()
                    requireActivity().supportFragmentManager.setFragmentResult(AppConstants.MANDATORY_CLINICAL_DETAILS_POPUP, Bundle())
                    // Allows state loss so the dismiss still goes through if the result arrives
                    // after the activity has saved its state.
                    dismissAllowingStateLoss()
                }
                is ApiResult.Failure -> {
                    SettingsHelper.hideProgress()
                    // saving stays true after a failure, so the result of a later Save tap is
                    // handled too.
                    Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun save() {
        val checked = genderGroup.checkedRadioButtonId
        if (checked < 1) {
            Toast.makeText(requireContext(), "Please select a gender", Toast.LENGTH_SHORT).show()
            return
        }
        // clear() zeroes the time fields, so dob is midnight of the picked day in the default time
        // zone. DatePicker months are 0-based like Calendar's, so 14 June 1985 passes month 5
        // straight through.
        val dob = Calendar.getInstance().apply {
            clear()
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }.time
        SettingsHelper.showProgress(activity, false)
        // Set only after the gender check, so a rejected tap never arms the observer.
        saving = true
        ViewModelProvider(requireActivity())[ClinicalProfileViewModel::class.java]
            .updateUser(RegisterUser(dob, GENDERS[checked - 1]))
    }

    companion object {
        private const val SCROLL_TO_DOB = "scrollToDOB"
        private const val TAG = "mandatoryDetailsPopup"
        private val GENDERS = listOf("MALE", "FEMALE", "OTHER")

        /** Shows the popup once: nothing is added while one is already showing. */
        fun show2(fragmentManager: FragmentManager, scrollToDOB: Boolean) {
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            MandatoryDetailsPopup().apply {
                arguments = Bundle().apply { putBoolean(SCROLL_TO_DOB, scrollToDOB) }
            }.show(fragmentManager, TAG)
        }
    }
}
