/*
 * Hosts the login flow. It binds `login_screen` to `LoginActivityViewModel`, writes the default
 * ingestion settings, asks for storage permission on older Android versions, and shows
 * `LoginFragment` in the `load_fragment` container. It also serves as the listener for both
 * `LoginFragment` and `CountryPickerFragment`. The country picker swaps into the same container on
 * the back stack, and the two fragments share the chosen country through `getSelectedCountry` and
 * `setSelectedCountry`. Mobile login goes to `GuestUserBottomSheetScreen`, a patient list goes to
 * `SelectPatientsScreen`, and a successful login goes to `observeHomeScreenModel`.
 */
package com.velvinex.life.login.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvinex.life.ui.countrypicker.Country
import com.velvinex.life.ui.countrypicker.CountryPickerView
import com.velvinex.life.viewmodel.LoginActivityViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.models.IngestionConfigParams
import com.brinerio.utils.AppPreferences
import com.brinerio.workers.IngestionFrequency
import com.brirotro.sdk.countrypicker.CountryPickerFragment
import com.brirotro.sdk.databinding.LoginScreenBinding
import com.peel.prefs.SharedPrefs
import dagger.hilt.android.AndroidEntryPoint
import vigo.life.android.R

@AndroidEntryPoint
class LoginScreen : BaseAppListScreen(), CountryPickerFragment.Listener, LoginFragment.LoginListener{

    private val viewModel : LoginActivityViewModel by viewModels()
    /**
     * Seeded with the picker's default country in `onCreate`, then replaced when the picker calls
     * `setSelectedCountry`.
     */
    private var selectedCountry: Country? = null
    private lateinit var loginBinding: LoginScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent on every `onCreate`, including recreation after a configuration change.
        EventsUtils.sendInsightEvent("LandedOnLoginScreen")
        // Set login_screen.xml to be the view
        loginBinding = DataBindingUtil.setContentView<LoginScreenBinding>(this@LoginScreen,   R.layout.login_screen)
        // Tell the Databinding Framework the ViewModel to use in data binding
        loginBinding.viewModel = viewModel
        // Needed so LiveData referenced in the layout updates the bound views.
        loginBinding.lifecycleOwner = this

        // Overwrites any stored ingestion configuration on every creation with the
        // `COMMON_FREQUENCY` interval and batch size.
        SharedPrefs.put(AppKeys.INGESTION_CONFIGURATION_DETAILS,IngestionConfigParams(
            workerDelay = IngestionFrequency.COMMON_FREQUENCY.interval,
            batchSize = IngestionFrequency.COMMON_FREQUENCY.batchSize))

        // Storage permission is only requested below Android 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // `requestPermissions` exists only from API 23, hence the inner check. 1000 is
                    // the request code this request is reported back under.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1000)
                }
            }
        }

        // Logging is switched on at each creation of this screen.
        AppPreferences.setLog(applicationContext,true)

        val countryPicker = CountryPickerView(this)
        // Set before the fragment is shown, so `LoginFragment` can read a country through
        // `getSelectedCountry` straight away.
        selectedCountry = countryPicker.getDefaultCountry();
        // Replaced without the back stack, so Back from the login form leaves this activity.
        replaceFragment(LoginFragment())
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.load_fragment, fragment)
        fragmentTransaction.commit()
    }

    override fun getSelectedCountry(): Country? {
        return selectedCountry;
    }

    override fun onCountryPickRequested() {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Added to the back stack so Back returns to `LoginFragment`.
        fragmentTransaction.replace(R.id.load_fragment, CountryPickerFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onMobileLoginRequested(countryCode: String, mobileNumber: String) {
        // Hands the entered number to the guest screen, which sends it along with the guest's
        // names.
        GuestUserBottomSheetScreen.start(countryCode,mobileNumber)
    }

    override fun setSelectedCountry(country: Country) {
        selectedCountry = country
    }

    /**
     * The string is passed on unchanged; `SelectPatientsScreen` parses it as a JSON array of
     * `PatientsByMobileNumberItem`.
     */
    override fun onPatientSelected(patients: String) {
        SelectPatientsScreen.start(patients)
    }

    override fun onLoginSucceeded() {
        val bundle = Bundle()
        // This bundle is handed to `observeHomeScreenModel` so the next step can tell the flow
        // began here.
        bundle.putString("fromActivity", "loginActivity")
        // The active case is fetched first, as SplashScreen and SelectPatientsScreen do.
        observeHomeScreenModel(bundle)
    }
}
