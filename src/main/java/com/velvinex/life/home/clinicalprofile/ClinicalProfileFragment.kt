/*
 * Keeps the fetched customer and separate copies of its height and weight, so a picker result
 * changes only what is shown and later saved, not the customer object. Both the fetch result and
 * the update result of the activity-scoped view model go to onCustomer, which replaces all three
 * and redraws the text. The picker runs through a result launcher, and its reply bundle is read
 * back by unit key. Save parses the stored date of birth and checks the gender first, then sends
 * the rest as shown.
 */
package com.velvinex.life.home.clinicalprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.Customer
import com.brinerio.models.HealthRecord
import com.brinerio.models.HeightData
import com.brinerio.models.HeightWithUnits
import com.brinerio.models.RegisterUser
import com.brinerio.models.WeightWithUnits
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.hilt.BaseHiltFragment
import com.brirotro.sdk.result.ApiResult
import com.velvinex.life.MandatoryDetailsPopup
import com.velvinex.life.viewmodel.ClinicalProfileViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import vigo.life.android.R

/**
 * The dashboard's clinical profile tab: shows the patient's name, date of birth, gender, height,
 * weight and the answered health questions of the saved customer; date of birth and gender are
 * edited in MandatoryDetailsPopup, height and weight in BottomHeightScreen, and Save sends the
 * profile through ClinicalProfileViewModel.updateUser.
 */
@AndroidEntryPoint
class ClinicalProfileFragment : BaseHiltFragment() {

    /**
     * Set in onViewCreated from the activity's ViewModelProvider, so fragments of the same
     * activity share one instance; reading it earlier throws.
     */
    private lateinit var viewModel: ClinicalProfileViewModel
    /**
     * Both text views are made in onCreateView and rewritten as a whole by showDetails.
     */
    private lateinit var details: TextView
    private lateinit var records: TextView
    /**
     * Null until a Success arrives, or when that Success carried no data; showDetails then prints
     * empty values and save opens the popup.
     */
    private var customer: Customer? = null
    /**
     * Replaced by picker results, so they can differ from customer until the next Success
     * overwrites them.
     */
    private var height: HeightWithUnits? = null
    private var weight: WeightWithUnits? = null

    /**
     * Registered at construction, because the Activity Result API requires registration before the
     * fragment is started.
     */
    private val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data?.getBundleExtra(BottomHeightScreen.RESPONSE_DATA_KEY)
        // A cancelled picker, or a reply without the response bundle, leaves the shown values
        // untouched.
        if (result.resultCode != Activity.RESULT_OK || data == null) return@registerForActivityResult
        val units = data.getString(BottomHeightScreen.UNITS_KEY)
        // The unit key picks the field: feet-inches and centimeters mean a height, any other key
        // (kg, lbs or none) means a weight.
        when (units) {
            BottomHeightScreen.FEET_INCH_UNIT -> {
                @Suppress("DEPRECATION")
                val feetInches = data.getParcelable<HeightData>(BottomHeightScreen.PICKER_DATA_KEY)!!
                // Feet and inches are joined with a dot: 5 feet 7 inches becomes "5.7" in "ft",
                // and 5 feet 11 inches becomes "5.11".
                height = HeightWithUnits("${feetInches.feet}.${feetInches.inches}", SHOWN_UNITS[units])
            }
            // A key missing from SHOWN_UNITS gives null display units, which showDetails prints as
            // empty.
            BottomHeightScreen.CENTIMETER_UNIT -> height = HeightWithUnits(data.getString(BottomHeightScreen.PICKER_DATA_KEY), SHOWN_UNITS[units])
            else -> weight = WeightWithUnits(data.getString(BottomHeightScreen.PICKER_DATA_KEY), SHOWN_UNITS[units])
        }
        showDetails()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a LinearLayout, or this cast throws.
        val root = inflater.inflate(R.layout.fragment_clinical_profile, container, false) as LinearLayout
        val context = requireContext()
        details = TextView(context)
        records = TextView(context)
        root.addView(details)
        // Height opens in centimeters and weight in kilograms, whatever units the stored values
        // use.
        root.addView(button(getString(R.string.height)) { openPicker(BottomHeightScreen.HEIGHT_KEY, BottomHeightScreen.CENTIMETER_UNIT) })
        root.addView(button(getString(R.string.weight)) { openPicker(BottomHeightScreen.WEIGHT_KEY, BottomHeightScreen.KG_UNIT) })
        root.addView(button("Date of birth and gender") {
            MandatoryDetailsPopup.show2(requireActivity().supportFragmentManager, true)
        })
        root.addView(records)
        root.addView(button("Save") { save() })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsUtils.sendInsightEvent("LandedOnClinicalProfileScreen")
        viewModel = ViewModelProvider(requireActivity())[ClinicalProfileViewModel::class.java]
        // Any Success from either stream replaces height and weight, so unsaved picker choices are
        // dropped.
        viewModel.fetchCustomerLiveData.observe(viewLifecycleOwner) { onCustomer(it) }
        viewModel.customerLiveData.observe(viewLifecycleOwner) { onCustomer(it) }
        // Runs each time the view is created, so returning to the tab refetches.
        viewModel.fetchCustomer(Unit)
    }

    private fun onCustomer(result: ApiResult<Customer?>) {
        when (result) {
            is ApiResult.Loading -> SettingsHelper.showProgress(activity, false)
            is ApiResult.Success -> {
                SettingsHelper.hideProgress()
                customer = result.data
                height = result.data?.heightWithUnits
                weight = result.data?.weightWithUnits
                showDetails()
            }
            is ApiResult.Failure -> {
                SettingsHelper.hideProgress()
                Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Null parts print as empty text; a height of "170" in "cm" gives the line "<height label>:
     * 170 cm".
     */
    private fun showDetails() {
        val c = customer
        details.text = listOf(
            c?.customerNameToDisplay.orEmpty(),
            "Date of birth: ${c?.dob.orEmpty()}",
            "Gender: ${c?.gender.orEmpty()}",
            "${getString(R.string.height)}: ${height?.value.orEmpty()} ${height?.displayUnits.orEmpty()}",
            "${getString(R.string.weight)}: ${weight?.value.orEmpty()} ${weight?.displayUnits.orEmpty()}"
        ).joinToString("\n")
        // One line per record, answers joined by ", ": answers ["Yes", "Daily"] give "text: Yes,
        // Daily".
        records.text = c?.healthRecords.orEmpty().joinToString("\n") { "${it.text}: ${it.answer.joinToString()}" }
    }

    /**
     * A value that is not a whole number opens the picker empty: height "5.7" becomes 0, and
     * weight "72.5" becomes a null string.
     */
    private fun openPicker(type: String, units: String) {
        val request = Bundle().apply {
            putString(BottomHeightScreen.TYPE_KEY, type)
            putString(BottomHeightScreen.UNITS_KEY, units)
            // The picker opens at the shown value: height in whole centimeters, weight as a string.
            if (type == BottomHeightScreen.HEIGHT_KEY) putInt(BottomHeightScreen.PICKER_DATA_KEY, height?.value?.toIntOrNull() ?: 0)
            else putString(BottomHeightScreen.PICKER_DATA_KEY, weight?.value?.toIntOrNull()?.toString())
        }
        // The reply comes back through pickerLauncher.
        pickerLauncher.launch(
            Intent(requireContext(), BottomHeightScreen::class.java).putExtra(BottomHeightScreen.REQUEST_DATA_KEY, request)
        )
    }

    /** Date of birth and gender must be set first (MandatoryDetailsPopup), the rest is sent as shown. */
    private fun save() {
        val c = customer
        // Only the yyyy-MM-dd form parses: "1990-04-12" works, while "12/04/1990" raises an error
        // that runCatching turns into null.
        val dob = c?.dob?.let { runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it) }.getOrNull() }
        if (c == null || dob == null || c.gender == null) {
            // The popup asks for the missing details; the save is not sent.
            MandatoryDetailsPopup.show2(requireActivity().supportFragmentManager, true)
            return
        }
        // RegisterUser gets a mutable copy, not the customer's own list.
        val healthRecords: MutableList<HealthRecord> = c.healthRecords.toMutableList()
        // A missing height or weight is sent as its default-constructed value.
        viewModel.updateUser(
            RegisterUser(dob, c.gender!!, healthRecords, weight ?: WeightWithUnits(), height ?: HeightWithUnits())
        )
    }

    private fun button(label: String, onClick: () -> Unit) = Button(requireContext()).apply {
        text = label
        setOnClickListener { onClick() }
    }

    /**
     * Maps picker unit keys to the unit text stored with each value; keys not listed map to null.
     */
    private companion object {
        /** The picker's unit keys as the profile shows (and the server keeps) them. */
        val SHOWN_UNITS = mapOf(
            BottomHeightScreen.CENTIMETER_UNIT to "cm", BottomHeightScreen.FEET_INCH_UNIT to "ft",
            BottomHeightScreen.KG_UNIT to "kg", BottomHeightScreen.LBS_UNIT to "lbs"
        )
    }
}
