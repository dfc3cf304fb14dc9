/*
 * Runs a login screen where one text field takes either a mobile number or a patient ID, and the
 * text decides which sign-in path the login button starts. In mobile mode it asks Firebase phone
 * auth for an SMS code, shows an OTP entry area with a 30-second resend countdown, signs in with
 * the code, and then asks the shared view model for the patients linked to that number. In
 * patient-ID mode, or when exactly one patient comes back, it builds a registration request from
 * device details and the stored messaging token, and the registerResult observer reports the
 * outcome. The verification ID, resend token, countdown and chosen country are fields shared by
 * the click handlers and the Firebase callbacks. The host activity must implement LoginListener,
 * which handles country picking, choosing among several patients, and success.
 */
package com.velvinex.life.login.view

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.peel.prefs.SharedPrefs
import com.velvinex.life.ViewIds
import com.velvinex.life.ui.countrypicker.Country
import com.velvinex.life.ui.customwidgets.FadedDisableButton
import com.velvinex.life.utils.ConnectivityChecker
import com.velvinex.life.viewmodel.LoginActivityViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.json.Json
import com.brinerio.models.MobileDeviceInfo
import com.brinerio.models.MobileNumber
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.VigoPhoneNumberUtils
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.util4.NetworkLiveData
import com.brirotro.sdk.util4.PatientIdValidator
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.dialog.NoInternetDialog
import com.brirotro.sdk.dialog.TermsAndConditionsDialog
import com.brirotro.sdk.buildinfo.OtpListener
import com.brirotro.sdk.input.InputHelper

import zenmenia.devicestats.library.base.BasicDeviceStats

import `in`.aabhasjindal.otptextview.OtpTextView

import java.util.concurrent.TimeUnit

import org.apache.commons.collections4.CollectionUtils

import timber.log.Timber

import vigo.life.android.R

/**
 * The host activity must implement LoginListener: onAttach casts the context to it, and later
 * calls use the listener without further checks.
 */
class LoginFragment : Fragment() {

    /**
     * Class simple name, used as the prefix of the AppLogUtilities messages.
     */
    private val tag: String = LoginFragment::class.java.simpleName
    /**
     * Obtained in onViewCreated through the activity's ViewModelProvider, so the instance is
     * shared with the host activity; nothing may read it before onViewCreated.
     */
    private lateinit var loginViewModel: LoginActivityViewModel
    private lateinit var listener: LoginListener
    /**
     * Copied from the listener only in onViewCreated; supplies both the dial code and the country
     * code used for validation and normalization.
     */
    private var selectedCountry: Country? = null

    // Login flow state
    private var loginMode: LoginMode = LoginMode.MOBILE_NUMBER
    /**
     * Stays empty until onCodeSent stores the ID that verifyOtpCode pairs with the typed code.
     */
    private var verificationId: String = ""
    /**
     * Set by onCodeSent; onResendOtpClick resends only when this is non-null.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * The single 30-second timer built in onViewCreated; it is started by startResendTimer and
     * cancelled once a code is submitted or several patients are returned.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Seconds left before a resend is allowed: onTick updates it, requestOtp and onResendOtpClick
     * reset it to 30, onResendTimerFinished sets it to 0, and onResendOtpClick resends only at 0.
     */
    private var resendSeconds: Long = 30
    /**
     * Messaging token included in every RegisterUser this class builds; it stays null until the
     * token callback registered in onViewCreated fires.
     */
    private var fcmToken: String? = null
    /**
     * A new instance is created and observed on each onResume, with the fragment as lifecycle
     * owner.
     */
    private var networkLiveData: NetworkLiveData? = null

    // ----- Lifecycle -----

    override fun onAttach(context: Context) {
        // The cast assigns the lateinit listener that onViewCreated, the click handlers and the
        // result handlers call.
        super.onAttach(context)
        try {
            listener = context as LoginListener
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_vigo_life_login_details, container, false)
    }

    /**
     * On each resume this subscribes to network changes, checks connectivity once, re-derives the
     * login mode unless the OTP area is showing, and marks the field when its text is neither a
     * patient ID nor a valid phone length.
     */
    override fun onResume() {
        super.onResume()
        try {
            networkLiveData = NetworkLiveData(requireActivity().application)
            networkLiveData?.observe(this) { connected -> onNetworkChanged(connected) }
        } catch (e: Exception) {
            Timber.d("LoginScreen networkConnectivityLiveData ${e.printStackTrace()}")
            AppLogUtilities.logE("$tag networkConnectivityLiveData ${e.printStackTrace()} ")
        }

        // A one-shot check, separate from the LiveData above, so the offline dialog can appear as
        // soon as the screen resumes.
        ConnectivityChecker().checkConnection { connected ->
            if (connected) {
                Timber.d("LoginScreen internet available ")
                AppLogUtilities.logD("$tag internet available ")
            } else {
                showNoInternetDialog()
            }
        }

        // The mode is recomputed only while the OTP area is hidden, so returning mid-verification
        // keeps the hidden login button and the OTP entry as they were.
        if (requireView().findViewById<View>(ViewIds.Ids.otpLayout).visibility != View.VISIBLE) {
            onInputChanged(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString())
        }

        // Example: with text "12ab" that is neither a valid patient ID nor a valid length for the
        // selected country, the field gets focus and an error, and the return keeps the error.
        // Otherwise the last line clears it.
        if (requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).length() > 0) {
            if (!PatientIdValidator.isValid(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()) &&
                !VigoPhoneNumberUtils.isValidPhoneNumberLength(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString(), selectedCountry?.code)
            ) {
                requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).requestFocus()
                requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).error =
                    getString(R.string.please_enter_mobile_number)
                return
            }
        }
        requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).error = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activityViewModelFactory = ViewModelProvider(requireActivity())
        // Activity scope means that registerResult and patientsResult are observed on the same
        // instance the activity holds.
        loginViewModel = activityViewModelFactory.get(LoginActivityViewModel::class.java)

        // Only sends an analytics event; no UI changes here.
        ConnectivityChecker().checkConnection { connected ->
            if (connected) {
                EventsUtils.sendInsightEvent("NetworkAvailable")
            } else {
                EventsUtils.sendInsightEvent("NetworkUnavailable")
            }
        }

        // This HTML text is replaced at once by setTermsLinks below, so the spannable built there
        // is what stays on screen.
        val fromHtml = Html.fromHtml(getString(R.string.terms_and_conditions_text))
        requireView().findViewById<TextView>(ViewIds.Ids.termsConditionsText).text = fromHtml
        requireView().findViewById<TextView>(ViewIds.Ids.termsConditionsText).setLinkTextColor(
            resources.getColor(R.color.url_tint, null)
        )
        requireView().findViewById<TextView>(ViewIds.Ids.termsConditionsText).movementMethod = LinkMovementMethod.getInstance()
        // This only builds the countdown; counting begins when requestOtp or onResendOtpClick
        // calls startResendTimer.
        startOtpTimer()
        setTermsLinks(requireView().findViewById<TextView>(ViewIds.Ids.termsConditionsText))

        requireView().findViewById<AppCompatCheckBox>(ViewIds.Ids.termsCheckBox).setOnClickListener { v ->
            onTermsCheckedClick(v)
        }

        // setText inside this watcher fires both watchers again with the new text. Example: at the
        // '-' in "98-76", every '-' becomes a space and the trimmed result "98 76" is set, with
        // the cursor moved to the end.
        requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Characters other than letters, digits and spaces are replaced by spaces
                    for (i in start until s.toString().length) {
                        if (!isAllowedChar(s[i])) {
                            requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt)
                                .setText(s.toString().replace(s[i], ' ').trim())
                            requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt)
                                .setSelection(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).length())
                        }
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
            }
        )

        // If the host returns null, the country label keeps its layout text and mobile login does
        // nothing, because onLoginClick checks selectedCountry.
        selectedCountry = listener.getSelectedCountry()
        selectedCountry?.let { selected ->
            requireView().findViewById<TextView>(ViewIds.Ids.countryCodeText).text = selected.dialCode
        }

        requireView().findViewById<TextView>(ViewIds.Ids.countryCodeText).setOnClickListener { v ->
            onChangeCountryClick(v)
        }

        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).setOnClickListener { v ->
            onLoginClick(v)
        }

        // A completed OTP is verified with whatever verificationId holds at that moment.
        requireView().findViewById<OtpTextView>(ViewIds.Ids.otpView).setOtpListener(object : OtpListener {
            override fun onOtpComplete(otp: String) {
                verifyOtpCode(verificationId, otp)
            }

            // Clearing the OTP boxes removes any earlier invalid-code message.
            override fun onInputCleared() {
                requireView().findViewById<TextView>(ViewIds.Ids.invalidOtpText).visibility = View.GONE
            }
        })

        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.resendOtpButton).setOnClickListener { v ->
            onResendOtpClick(v)
        }

        InputHelper.applyInputFilter(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt))
        // Every change, including programmatic setText, hides the OTP area and re-derives the mode
        // and button state.
        requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                sequence?.let {
                    hideOtpLayout()
                    onInputChanged(it)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // The token request runs when either the field or the stored value is missing;
        // onFcmTokenReceived fills both.
        if (fcmToken == null || SharedPrefs.get(AppKeys.FCM_ID) == null) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                onFcmTokenReceived(token)
            }
        }

        // Registered once, for the view's lifetime; both patient-ID login and single-patient
        // registration report their result here.
        loginViewModel.registerResult.observe(viewLifecycleOwner) { result ->
            handleLoginResult(result)
        }
    }

    private fun setTermsLinks(tvTerms: TextView) {
        val termsText = SpannableStringBuilder("I accept the ")
        val termsClickStart = termsText.length
        termsText.append("Terms & Conditions")
        val termsClickEnd = termsText.length
        val termsClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showWebDialog(
                    "Terms & Conditions",
                    "https://s3.ap-south-1.amazonaws.com/cms.example/terms-and-conditions.html"
                )
            }
        }
        termsText.setSpan(termsClickableSpan, termsClickStart, termsClickEnd, 0)
        termsText.append(",")

        val privacyText = " Privacy Policy"
        val privacyClickStart = termsText.length
        termsText.append(privacyText)
        val privacyClickEnd = termsText.length
        val privacyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showWebDialog(
                    "Privacy Policy",
                    "https://s3.ap-south-1.amazonaws.com/cms.example/privacy-policy.html"
                )
            }
        }
        termsText.setSpan(privacyClickableSpan, privacyClickStart, privacyClickEnd, 0)
        // A ClickableSpan reacts to taps only when the TextView has LinkMovementMethod, so this
        // must stay together with the spannable text.
        tvTerms.movementMethod = LinkMovementMethod.getInstance()
        tvTerms.setText(termsText, TextView.BufferType.SPANNABLE)
    }

    /**
     * Shows a page in a WebView inside an AlertDialog; links clicked in the page load in the same
     * WebView rather than leaving the dialog.
     */
    private fun showWebDialog(title: String, links: String) {
        val builder = AlertDialog.Builder(requireContext())
        val view = layoutInflater.inflate(R.layout.terms_condition_dialog, null)
        builder.setView(view)
        val webView: WebView = view.findViewById(R.id.web_view)
        webView.loadUrl(links)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url!!)
                return false
            }
        }
        // The dialog is created before the accept listener is set, so the lambda can capture it
        // and dismiss it.
        val alertDialog = builder.create()
        val btnAccept = view.findViewById<Button>(R.id.accept)
        btnAccept.setOnClickListener { dismissDialog(alertDialog, it) }
        val dialogTitle = view.findViewById<TextView>(androidx.media.R.id.title)
        dialogTitle.text = title
        alertDialog.show()
    }

    private fun dismissDialog(alertDialog: AlertDialog?, view: View?) {
        alertDialog?.dismiss()
    }

    /**
     * Letters, digits and Unicode space characters pass. Example: '+' and '-' fail, so a typed
     * "+91 98" becomes "91 98" after the replace and trim in the first watcher.
     */
    private fun isAllowedChar(c: Char): Boolean {
        return Character.isLetterOrDigit(c) || Character.isSpaceChar(c)
    }

    /**
     * Shows the no-internet dialog once: if a fragment with that tag is already added, it returns
     * without stacking a second copy.
     */
    private fun showNoInternetDialog() {
        try {
            val newFragment = NoInternetDialog()
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val prev = requireActivity().supportFragmentManager.findFragmentByTag("noInternetConnectionDialog")
            if (prev != null && prev.isAdded()) {
                return
            }
            transaction.addToBackStack(null)
            newFragment.show(transaction, "noInternetConnectionDialog")
        } catch (e: Exception) {
        }
    }

    // ----- Login Mode -----

    enum class LoginMode {

        /**
         * buttonText is the label updateLoginButton puts on the login button for each mode.
         */
        MOBILE_NUMBER {
            override val buttonText: String = "Send OTP"
        },

        PATIENT_ID {
            override val buttonText: String = "Login"
        };

        abstract val buttonText: String
    }

    /**
     * Shows the button with the current mode's label; it is enabled only while the terms checkbox
     * is ticked.
     */
    private fun updateLoginButton() {
        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).text = loginMode.buttonText
        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).visibility = View.VISIBLE
        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).isEnabled =
            requireView().findViewById<AppCompatCheckBox>(ViewIds.Ids.termsCheckBox).isChecked
    }

    private fun hideLoginButton() {
        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).visibility = View.GONE
    }

    /**
     * Hides the country-code label, which is what this class does for empty input and for patient
     * IDs.
     */
    private fun hidePatientHint() {
        requireView().findViewById<TextView>(ViewIds.Ids.countryCodeText).visibility = View.GONE
    }

    private fun showPatientHint() {
        requireView().findViewById<TextView>(ViewIds.Ids.countryCodeText).visibility = View.VISIBLE
    }

    // ----- OTP Verification -----

    private fun showOtpInput() {
        // Locks the number field and country label before showing the OTP area, so the number
        // cannot change while a code is pending.
        disableInputs()
        requireView().findViewById<TextView>(ViewIds.Ids.otpSentText).text =
            formatOtpSentMessage(requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString())
        requireView().findViewById<View>(ViewIds.Ids.otpLayout).visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the layout space, and onResume treats any state other than VISIBLE as "not
     * verifying".
     */
    fun hideOtpLayout() {
        requireView().findViewById<View>(ViewIds.Ids.otpLayout).visibility = View.INVISIBLE
    }

    /**
     * 30 seconds with one tick per second. Example: 29,400 ms left gives 29 and shows " 29 sec";
     * 9,400 ms gives " 09 sec". Ticks update the text only while resumed, but onFinish runs
     * regardless.
     */
    private fun startOtpTimer() {
        countDownTimer = object : CountDownTimer(30000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isResumed) {
                    resendSeconds = millisUntilFinished / 1000
                    val fontStyle = getString(R.string.time_remaining_otp, formatResendTimer(resendSeconds))
                    requireView().findViewById<TextView>(ViewIds.Ids.timerText).text = fontStyle
                }
            }

            override fun onFinish() {
                onResendTimerFinished()
            }
        }
    }

    /**
     * Cancelling first stops the countdown's onFinish from re-enabling inputs while sign-in is in
     * flight; a failed credential build is only logged and reported.
     */
    private fun verifyOtpCode(verificationId: String, otp: String) {
        countDownTimer?.cancel()
        try {
            val phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, otp)
            signInWithCredential2(phoneAuthCredential)
        } catch (e: IllegalArgumentException) {
            Timber.w(e)
            AppLogUtilities.logI("$tag verifyPhoneNumberWithCode ${e.printStackTrace()}")
            EventsUtils.sendErrorInsightEvent("VerificationFailed", e.message)
        }
    }

    /**
     * The resend path: it passes the token saved by onCodeSent and uses the same callbacks and
     * 60-second timeout as requestOtp.
     */
    private fun startPhoneVerification(dialCode: String, phone: String, token: PhoneAuthProvider.ForceResendingToken) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            dialCode + phone,
            60L,
            TimeUnit.SECONDS,
            requireActivity(),
            verificationCallbacks,
            token
        )
    }

    /**
     * Shared by requestOtp and startPhoneVerification. Completion only places an auto-retrieved
     * code into the OTP view, and only while the activity is alive and the view exists.
     */
    private val verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                val code = credential.smsCode
                if (code != null && activity != null &&
                    !requireActivity().isFinishing() &&
                    !requireActivity().isDestroyed() &&
                    view?.findViewById<OtpTextView>(ViewIds.Ids.otpView) != null
                ) {
                    requireView().findViewById<OtpTextView>(ViewIds.Ids.otpView).setOTP(code.toString())
                }
            }

            // Undoes showOtpInput: it re-enables the inputs, hides the OTP area and shows a
            // message.
            override fun onVerificationFailed(exception: FirebaseException) {
                enableInputs()
                hideOtpLayout()
                val errorMsg = getString(R.string.failed_to_verify_the_user)
                showMessage(errorMsg)
                AppLogUtilities.logI("$tag Failed to verify the user")
                EventsUtils.sendEventWithData("UserVerificationFailed", exception.message)
            }

            // Stores the ID for verifyOtpCode and the token that makes onResendOtpClick able to
            // resend.
            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                this@LoginFragment.verificationId = verificationId
                resendToken = token
            }
        }

    /**
     * Sends the first code request, then shows " 30 sec" at once, disables resend and starts the
     * countdown, whose ticks overwrite the label from then on.
     */
    private fun requestOtp(dialCode: String, phone: String) {
        EventsUtils.sendEventWithKeyValue("UserRequestedOTP", "mobileNumber", dialCode + phone)
        val options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            .setPhoneNumber(dialCode + phone)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(requireActivity())
            .setCallbacks(verificationCallbacks)
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
        resendSeconds = 30
        requireView().findViewById<TextView>(ViewIds.Ids.timerText).text =
            getString(R.string.time_remaining_otp, formatResendTimer(resendSeconds))
        disableResendButton()
        startResendTimer()
    }

    /**
     * CountDownTimer.start on the same instance restarts the full 30 seconds; it does nothing if
     * the timer was never built.
     */
    private fun startResendTimer() {
        countDownTimer?.start()
    }

    /**
     * Used both when the countdown ends and when sign-in fails: it sets resendSeconds to 0 so
     * onResendOtpClick will resend, and re-enables inputs and the resend button.
     */
    fun onResendTimerFinished() {
        resendSeconds = 0
        enableInputs()
        view?.findViewById<FadedDisableButton>(ViewIds.Ids.resendOtpButton)?.isEnabled = true
    }

    // ----- Input Helpers -----

    private fun disableInputs() {
        // The view? lookups make these calls do nothing once the view is gone, for example when a
        // late Firebase callback arrives.
        view?.findViewById<EditText>(ViewIds.Ids.loginDetailsEt)?.isEnabled = false
        view?.findViewById<TextView>(ViewIds.Ids.countryCodeText)?.isClickable = false
    }

    private fun enableInputs() {
        view?.findViewById<EditText>(ViewIds.Ids.loginDetailsEt)?.isEnabled = true
        view?.findViewById<TextView>(ViewIds.Ids.countryCodeText)?.isClickable = true
    }

    private fun disableResendButton() {
        view?.findViewById<FadedDisableButton>(ViewIds.Ids.resendOtpButton)?.isEnabled = false
    }

    /**
     * Pads to two digits with a leading space: 5 gives " 05 sec" and 30 gives " 30 sec".
     */
    private fun formatResendTimer(seconds: Long): String {
        return if (seconds < 10) " 0$seconds sec" else " $seconds sec"
    }

    private fun formatOtpSentMessage(phoneNumber: String): String {
        // Takes the last four characters, so the text must have at least four. Example:
        // "9876543210" gives "3210", which goes into the resource template.
        val lastDigits = phoneNumber.subSequence(phoneNumber.length - 4, phoneNumber.length) as String
        val template = resources.getString(R.string.otp_sent_to_number)
        return String.format(template, lastDigits)
    }

    /**
     * On success it fetches the patients for the number. On failure, an invalid code shows the
     * invalid-OTP text, and every failure reopens resend and the inputs through
     * onResendTimerFinished.
     */
    private fun signInWithCredential2(credential: PhoneAuthCredential) {
        FirebaseAuth.getInstance()
            .signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    EventsUtils.sendInsightEvent("OTPVerifiedSuccessfully")
                    Timber.d("signInWithCredential:success")
                    AppLogUtilities.logI("$tag signInWithCredential:success")
                    fetchPatientsByMobile()
                } else {
                    EventsUtils.sendEventWithData("OTPVerificationFailed", task.exception?.message)
                    Timber.w("signInWithCredential:failure %s ", task.exception)
                    AppLogUtilities.logI("$tag signInWithCredential:failure " + task.exception)
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        requireView().findViewById<TextView>(ViewIds.Ids.invalidOtpText).visibility = View.VISIBLE
                    }
                    onResendTimerFinished()
                }
            }
    }

    private fun fetchPatientsByMobile() {
        // Adds a '+' when the dial code lacks one. Example: "91" plus "9876543210" becomes
        // "+919876543210", which is then split into the national number and the country code.
        var phoneNumber = selectedCountry!!.dialCode + requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+$phoneNumber"
        }
        val patientsByMobile = VigoPhoneNumberUtils.getOnlyPhoneNumber(phoneNumber)
        val country = VigoPhoneNumberUtils.getOnlyCountryCodeFromPhoneNumber(phoneNumber)
        Timber.v("patientsByMobileNumber call")
        AppLogUtilities.logI("$tag patientsByMobileNumber call")
        // Stores the upper-case country code from the chosen Country, not the code parsed from the
        // number.
        SharedPrefs.put(AppKeys.COUNTRY_CODE, selectedCountry?.code?.uppercase())
        loginViewModel.loginWithMobile(patientsByMobile, country)
        // Each call adds an observer on patientsResult bound to the view lifecycle.
        loginViewModel.patientsResult.observe(viewLifecycleOwner) { result ->
            handlePatientsResult(result)
        }
    }

    // ----- Event Handlers -----

    private fun onNetworkChanged(connected: Boolean) {
        // The dialog is shown only while attached, because showing it goes through
        // requireActivity.
        if (connected) {
            Timber.d("LoginScreen internet available ")
            AppLogUtilities.logD("$tag internet available")
        } else {
            Timber.d("LoginScreen No internet connection ")
            AppLogUtilities.logD("$tag No internet connection ")
            if (isAdded) {
                showNoInternetDialog()
            }
        }
    }

    /**
     * The login button follows the checkbox; the analytics event fires on every click, but the
     * terms dialog opens only when the box becomes checked.
     */
    private fun onTermsCheckedClick(view: View) {
        requireView().findViewById<FadedDisableButton>(ViewIds.Ids.loginButton).isEnabled =
            requireView().findViewById<AppCompatCheckBox>(ViewIds.Ids.termsCheckBox).isChecked
        EventsUtils.sendEventWithKeyValue("AcceptedTermsAndConditions", "type", "Login")
        if (requireView().findViewById<AppCompatCheckBox>(ViewIds.Ids.termsCheckBox).isChecked) {
            showTermsAndConditionsDialog()
        }
    }

    private fun onChangeCountryClick(view: View) {
        // The host handles picking; this class reads selectedCountry back only in onViewCreated.
        listener.onCountryPickRequested()
    }

    private fun onLoginClick(view: View) {
        // The text is captured before the asynchronous connectivity check, and the patient-ID
        // branch uses this copy.
        val mobileNumberOrId = requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
        ConnectivityChecker().checkConnection { connected ->
            if (connected) {
                when (loginMode) {
                    LoginMode.MOBILE_NUMBER -> {
                        EventsUtils.sendEventWithKeyValue("TappedOnLogin", "LoginMobileNumber", mobileNumberOrId)
                        if (selectedCountry != null) {
                            // Starts as the country's dial code and is used as is if normalization
                            // returns null.
                            var mCountryCode = selectedCountry!!.dialCode
                            // Holds the selected country's code, passed as the first MobileNumber
                            // argument.
                            val phoneNumber = selectedCountry!!.code
                            var mPhoneNumber = requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
                            if (VigoPhoneNumberUtils.isValidPhoneNumberLength(
                                    requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString(),
                                    selectedCountry?.code
                                )
                            ) {
                                val validPhoneNum = VigoPhoneNumberUtils.getValidPhoneNumber(
                                    MobileNumber(phoneNumber, mPhoneNumber)
                                )
                                if (validPhoneNum != null) {
                                    // The parsed country code gets a '+' prefix when it lacks one,
                                    // for example 91 becomes "+91".
                                    mCountryCode = validPhoneNum.countryCode.toString()
                                    if (!mCountryCode!!.startsWith('+')) {
                                        mCountryCode = "+$mCountryCode"
                                    }
                                    mPhoneNumber = validPhoneNum.nationalNumber.toString()
                                    AppLogUtilities.logI("$tag validPhoneNumber mCountryCode $mCountryCode phoneNumber $mPhoneNumber")
                                    if (mPhoneNumber.isNotEmpty() && mPhoneNumber != "NULL") {
                                        // This setText fires the watchers, which hide the OTP area
                                        // and recompute the button; hideLoginButton and
                                        // showOtpInput run after it so their state wins.
                                        requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).setText(
                                            Editable.Factory.getInstance().newEditable(mPhoneNumber)
                                        )
                                    }
                                }
                                hideLoginButton()
                                showOtpInput()
                                AppLogUtilities.logI("$tag before askForOtp mCountryCode $mCountryCode phoneNumber $mPhoneNumber")
                                // In mobile mode nothing is sent when selectedCountry is null or
                                // the length check fails; only the length failure sets a field
                                // error.
                                requestOtp(mCountryCode!!, mPhoneNumber)
                            } else {
                                requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).error =
                                    getString(R.string.please_enter_mobile_number)
                            }
                        }
                    }
                    LoginMode.PATIENT_ID -> {
                        EventsUtils.sendEventWithKeyValue("TappedOnLogin", "LoginPatientId", mobileNumberOrId)
                        // Patient IDs skip OTP and go straight to registration; the result arrives
                        // through registerResult.
                        loginWithPatientId(mobileNumberOrId)
                    }
                }
                Timber.d("LoginScreen internet available ")
                AppLogUtilities.logD("$tag LoginScreen internet available")
            } else {
                Timber.d("LoginScreen No internet connection ")
                AppLogUtilities.logD("$tag LoginScreen No internet connection ")
                showNoInternetDialog()
            }
        }
    }

    /**
     * Resend needs the terms box checked, the countdown at 0 and a stored token. The timer
     * restarts and the button is disabled before the request goes out, so a second tap cannot
     * resend again.
     */
    private fun onResendOtpClick(view: View) {
        val mobileNumber = requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
        EventsUtils.sendEventWithKeyValue("TappedOnResendOTP", "LoginMobileNumber", mobileNumber)
        if (requireView().findViewById<AppCompatCheckBox>(ViewIds.Ids.termsCheckBox).isChecked) {
            if (resendSeconds == 0L && resendToken != null) {
                resendSeconds = 30
                startResendTimer()
                disableResendButton()
                // Uses the country's dial code and the current field text rather than the
                // normalized values requestOtp used.
                val dialCode = selectedCountry?.dialCode.toString()
                val phone = requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
                startPhoneVerification(dialCode, phone, resendToken!!)
            }
        } else {
            val message = getString(R.string.please_agree_text)
            showMessage(message)
        }
    }

    private fun onFcmTokenReceived(instanceIdResult: String) {
        // Stored both in memory and in preferences, so the check in onViewCreated sees the token
        // on later views.
        fcmToken = instanceIdResult
        SharedPrefs.put(AppKeys.FCM_ID, instanceIdResult)
    }

    /**
     * Derives the mode from the text. Empty text hides the country label. Fewer than five
     * characters hides the button, for example "1234". From five characters up, a valid patient ID
     * is tested first and wins over a phone match. Text matching neither hides the button, and the
     * mode keeps its previous value.
     */
    private fun onInputChanged(s: CharSequence) {
        when {
            s.isEmpty() -> {
                hidePatientHint()
            }
            s.length >= 5 -> {
                when {
                    PatientIdValidator.isValid(s.toString()) -> {
                        hidePatientHint()
                        loginMode = LoginMode.PATIENT_ID
                        updateLoginButton()
                    }
                    VigoPhoneNumberUtils.validateMobileNumber(s.toString()) -> {
                        showPatientHint()
                        loginMode = LoginMode.MOBILE_NUMBER
                        updateLoginButton()
                    }
                    else -> {
                        hideLoginButton()
                    }
                }
            }
            else -> {
                hideLoginButton()
            }
        }
    }

    // ----- Result Handlers -----

    private fun handleLoginResult(result: ApiResult<Boolean>) {
        // Loading shows progress. A true success stores the app version and tells the host; a
        // false success or a failure shows a message, and a failure message equal to "400" gets
        // the invalid-patient-ID text.
        when (result) {
            is ApiResult.Loading -> SettingsHelper.Holder.setProgress(activity, false)
            is ApiResult.Success -> {
                SettingsHelper.Holder.dismissProgress()
                val success = result.data
                if (success) {
                    SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(requireContext()))
                    AppLogUtilities.logI("$tag User login Successfully")
                    listener.onLoginSucceeded()
                } else {
                    val message = getString(R.string.user_login_failed)
                    showMessage(message)
                }
            }
            is ApiResult.Failure -> {
                SettingsHelper.Holder.dismissProgress()
                if (result.message == "400") {
                    val message = getString(R.string.invalid_patient_id)
                    showMessage(message)
                } else {
                    val message = getString(R.string.user_login_failed)
                    showMessage(message)
                }
                AppLogUtilities.logI("$tag User login Failed and error message ${result.message}")
            }
        }
    }

    private fun handlePatientsResult(result: ApiResult<List<PatientsByMobileNumberItem>>) {
        // Empty or null data means no patient is linked, so the host gets the dial code and
        // number. Exactly one patient is registered right away, with the result reaching the
        // registerResult observer. Two or more stop the countdown and hand the JSON list to the
        // host.
        when (result) {
            is ApiResult.Loading -> SettingsHelper.Holder.setProgress(activity, false)
            is ApiResult.Success -> {
                Timber.v("patientsByMobileNumber success %s", result.data)
                AppLogUtilities.logI("$tag patientsByMobileNumber success $result.data")
                SettingsHelper.Holder.dismissProgress()
                val basicDeviceStats = BasicDeviceStats(requireActivity())
                // Settings.Secure "android_id" is the device's Android ID, sent inside
                // MobileDeviceInfo.
                val android_id = Settings.Secure.getString(requireActivity().contentResolver, "android_id")
                val patients = Json.gson().toJson(result.data)
                if (!CollectionUtils.isNotEmpty(result.data)) {
                    listener.onMobileLoginRequested(
                        selectedCountry?.dialCode.toString(),
                        requireView().findViewById<AppCompatEditText>(ViewIds.Ids.loginDetailsEt).text.toString()
                    )
                } else if (result.data.size == 1) {
                    val patientId = result.data[0].patientId
                    val codes = fcmToken
                    val manufacturer_codes = basicDeviceStats.manufacturer
                    val model_codes = basicDeviceStats.model
                    val app_version = CountryContentProvider.getAppVersionName(requireContext())
                    val mobileDeviceInfo = MobileDeviceInfo(android_id, "android", manufacturer_codes, model_codes, app_version)
                    val accessCodes = RegisterUser("", patientId, codes, mobileDeviceInfo)
                    loginViewModel.registerUser(accessCodes)
                } else {
                    // The countdown is cancelled so its onFinish does not touch this screen after
                    // the host takes over patient selection.
                    countDownTimer!!.cancel()
                    listener.onPatientSelected(patients)
                }
            }
            is ApiResult.Failure -> {
                Timber.v("getPatients fail")
                AppLogUtilities.logI("$tag getPatients fail")
                SettingsHelper.Holder.dismissProgress()
                showMessage(getString(R.string.user_login_failed))
            }
        }
    }

    private fun loginWithPatientId(patientId: String) {
        // Builds the same request as the single-patient branch of handlePatientsResult, but the ID
        // comes from the typed text.
        val basicDeviceStats = BasicDeviceStats(requireContext())
        val android_id = Settings.Secure.getString(requireActivity().contentResolver, "android_id")
        val codes = fcmToken
        val manufacturer_codes = basicDeviceStats.manufacturer
        val model_codes = basicDeviceStats.model
        val app_version = CountryContentProvider.getAppVersionName(requireContext())
        val mobileDeviceInfo = MobileDeviceInfo(android_id, "android", manufacturer_codes, model_codes, app_version)
        val accessCodes = RegisterUser("", patientId, codes, mobileDeviceInfo)
        // The result reaches the observer onViewCreated adds, once per login.
        loginViewModel.registerUser(accessCodes)
    }

    /**
     * Any dialog already shown under the tag is removed in the same transaction before the new one
     * is shown, unlike the no-internet dialog, which is left as it is.
     */
    private fun showTermsAndConditionsDialog() {
        val newFragment = TermsAndConditionsDialog()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("termsAndConditionsDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        newFragment.show(transaction, "termsAndConditionsDialog")
    }

    private fun showMessage(message: String) {
        try {
            // A Snackbar on the scroll view is preferred; if building or showing it throws, a
            // short Toast shows the same text.
            val snackbar = Snackbar.make(requireView().findViewById<ScrollView>(ViewIds.Ids.scrollView), message, Snackbar.LENGTH_LONG)
            snackbar.show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    // ----- Listener -----

    interface LoginListener {

        /**
         * Country chosen in the host; it may be null, and this class reads it only when the view
         * is created.
         */
        fun getSelectedCountry(): Country?
        fun onCountryPickRequested()
        /**
         * Receives the Gson JSON of every patient returned for the number, when there are two or
         * more.
         */
        fun onPatientSelected(patientsJson: String)
        /**
         * Called when no patient matches, with the dial code as a string and the raw field text.
         */
        fun onMobileLoginRequested(countryCode: String, mobileNumber: String)
        /**
         * Called after registration returns true, once the app version has been stored.
         */
        fun onLoginSucceeded()
    }
}
