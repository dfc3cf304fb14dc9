/*
 * Shows a bottom-sheet screen that collects a guest's first and last name for a phone number
 * chosen earlier in the login flow, and submits them as a guest referral. `start` packs the
 * country code and mobile number into the launch intent, and `onCreate` reads them back into
 * fields. A text watcher on the first-name input gates the submit button. A click builds a
 * `GuestUserDetails` and hands it to `ReferFriendViewModel.referAsGuest`. The outcome comes back
 * through the view model's `result` LiveData, observed in `onCreate`, and `handleResult` opens
 * `DashBoardScreen` in a cleared task on success.
 */
package com.velvinex.life.login.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.velvinex.life.ViewIds
import com.velvinex.life.common.BaseBottomScreen
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.ui.customwidgets.FadedDisableButton
import com.velvinex.life.viewmodel.ReferFriendViewModel
import com.brinerio.control.Statics
import com.brinerio.models.GuestDetails
import com.brinerio.models.GuestUserDetails
import com.brinerio.models.MobileNumber
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class GuestUserBottomSheetScreen: BaseBottomScreen() {
    /**
     * Prefix for this screen's log lines.
     */
    private val tag = GuestUserBottomSheetScreen::class.java.simpleName;

    /**
     * Filled from the intent extras in `onCreate` and read at submit time; if the intent carries
     * no extras, both stay empty.
     */
    private var countryCode:String = "";
    private var mobileNumber: String = "";
    /**
     * Overwritten from the name inputs on every submit, so only the latest values are sent.
     */
    private var firstName:String = ""
    private var lastName: String = ""

    /**
     * Assigned in `onCreate` before any listener or observer is attached, so later callbacks can
     * use it.
     */
    private lateinit var referFriendViewModel : ReferFriendViewModel

    companion object {
        /**
         * Stores the values under the same "countryCode" and "mobileNumber" keys that `onCreate`
         * reads. It launches from `Statics.CURRENT_ACTIVITY`, so callers need no context of their
         * own.
         */
        fun start(
            countryCode: String, mobileNumber: String
        ) {
            val bundle = Bundle()
            bundle.putString("countryCode", countryCode)
            bundle.putString("mobileNumber", mobileNumber)
            val nextScreenIntent = Intent(Statics.CURRENT_ACTIVITY, GuestUserBottomSheetScreen::class.java)
            nextScreenIntent.putExtras(bundle)
            Statics.CURRENT_ACTIVITY.startActivity(nextScreenIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_guest_user_bottom_sheet)
        // Scoped to this activity, so the observer below and `submitFriendDetails` share one
        // instance.
        referFriendViewModel = ViewModelProvider(this)[ReferFriendViewModel::class.java]
        AppLogUtilities.logI("${tag} opened ")
        showBottomWidget()
        val extras = intent.extras
        if (extras != null) {
            // Keys must match those written in `start`.
            countryCode = extras.getString("countryCode").toString()
            mobileNumber = extras.getString("mobileNumber").toString()
        }
        // Submit is enabled exactly when the first-name text is non-empty. For example, typing "A"
        // enables it and deleting back to "" disables it. The last name is never checked, and
        // before the first edit the button keeps whatever state the layout gives it.
        findViewById<EditText>(ViewIds.Ids.firstNameInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val validate: Boolean
                if (s?.isEmpty() == true) validate = true
                else {
                    validate = false
                }
                findViewById<FadedDisableButton>(ViewIds.Ids.submitButton).isEnabled = !validate
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        // The clicked view is passed on, but `submitFriendDetails` does not use it.
        findViewById<FadedDisableButton>(ViewIds.Ids.submitButton).setOnClickListener {
            submitFriendDetails(it)
        }

        // Each `ApiResult` emitted while this activity's lifecycle is active goes to
        // `handleResult`.
        referFriendViewModel.result.observe(this) { result -> handleResult(result) }
    }

    private fun submitFriendDetails(view: View?) {
        // Names are read at click time rather than from the watcher.
        firstName = findViewById<EditText>(ViewIds.Ids.firstNameInput).text.toString()
        lastName = findViewById<EditText>(ViewIds.Ids.lastNameInput).text.toString()
        // This local shadows the field of the same name; it wraps the stored country code and
        // number.
        val mobileNumber = MobileNumber(countryCode,mobileNumber)
        // Email is always sent as an empty string from this screen.
        val guestDetails = GuestDetails(firstName, lastName, email = "", mobileNumber)
        val friendDetails = GuestUserDetails(guestDetails)
        Timber.v(tag+" friendDetails "+friendDetails)
        AppLogUtilities.logI("$tag friendDets $friendDetails ")
        // The result is not returned here; it arrives later through `referFriendViewModel.result`.
        referFriendViewModel.referAsGuest(true,friendDetails)
    }

    private fun handleResult(result: ApiResult<Boolean>) {
        when (result) {
            is ApiResult.Loading -> {
                // Loading shows the progress dialog; Success and Failure both call
                // hideProgressDialog.
                configureSdk(this@GuestUserBottomSheetScreen)
            }

            is ApiResult.Success -> {
                hideProgressDialog()
                val intent = Intent(this@GuestUserBottomSheetScreen, DashBoardScreen::class.java)
                // `NEW_TASK` combined with `CLEAR_TASK` makes the dashboard the only activity in
                // its task, so Back cannot return to the login or guest screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

            is ApiResult.Failure -> {
                // On failure the dialog is hidden and the screen stays open, so the user can
                // submit again.
                hideProgressDialog()
            }
        }
    }

    /**
     * The three getters return views from this layout by id. The matching setters are empty, so
     * these containers are fixed by the layout.
     */
    override fun getBottomContainer(): LinearLayout? {
        return findViewById(R.id.patient_guest_for_scale)
    }

    override fun setBottomContainer(parent: LinearLayout?) {
    }

    override fun getWidgetLayout(): RelativeLayout? {
        return  findViewById(R.id.patient_guest_parent)
    }

    override fun setWidgetLayout(container: RelativeLayout?) {
    }

    override fun getPanelLayout(): RelativeLayout? {
        return  findViewById(R.id.patient_guest_widget)
    }

    override fun setPanelLayout(panelContainer: RelativeLayout?) {
    }
}
