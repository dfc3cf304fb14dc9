/*
 * Lists the patients found for a phone number and registers the chosen one for this device.
 * `start` passes the list as a JSON string under `DATA_CHOSEN_KEY`, and `onCreate` parses it into
 * rows shown by `PatientsAdapter`, with this activity as listener. `onCreate` also fetches the
 * Firebase messaging token in the background. Tapping a row calls `registerPatient`, which builds
 * a `RegisterUser` from the patient, device details and the current token, sends it through
 * `LoginActivityViewModel.registerUser`, and observes `registerResult`. `handleResult` then
 * continues to the home flow, returns to `LoginScreen`, or shows a toast, depending on the
 * outcome.
 */
package com.velvinex.life.login.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.velvinex.life.ViewIds
import com.velvinex.life.common.BaseBottomScreen
import com.velvinex.life.viewmodel.LoginActivityViewModel
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.models.MobileDeviceInfo
import com.brinerio.models.PatientsByMobileNumberItem
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.adapters.PatientsAdapter
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.result.ApiResult
import com.peel.prefs.SharedPrefs
import zenmenia.devicestats.library.base.BasicDeviceStats
import timber.log.Timber
import vigo.life.android.R

//in this we are selecting the patient from the list of patient on the basis of registered phone number and we need to register the patient.
 class SelectPatientsScreen:BaseBottomScreen(), PatientsAdapter.Listener {

     /**
      * Assigned in `onCreate`, before the adapter can report a selection.
      */
     private lateinit var loginViewModel: LoginActivityViewModel

     /**
      * Called by the adapter for a tapped row; each tap starts a new registration.
      */
     override fun onPatientSelected(patientsByMobileNumberItems: PatientsByMobileNumberItem) {
         registerPatient(patientsByMobileNumberItems)
     }

     /**
      * Stays null until the Firebase success callback runs. A registration sent before then
      * carries a null `fcmId`.
      */
     private var fcmToken: String? = null

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.fragment_select_patient_bottom_sheet)
         loginViewModel = ViewModelProvider(this)[LoginActivityViewModel::class.java]
         showBottomWidget()

         // JSON written by `start` under the same key.
         val patientsInfo = intent.getStringExtra(DATA_CHOSEN_KEY)
         val layoutManager = LinearLayoutManager(
             this,
             LinearLayoutManager.VERTICAL, false
         )
         val patientsRecycler = findViewById<RecyclerView>(ViewIds.Ids.patientsRecycler)
         patientsRecycler?.layoutManager = layoutManager
         // Gson parses the whole string as an array. For example, a two-object array like
         // "[{...},{...}]" yields two list rows.
         val patients = Json.gson().fromJson(patientsInfo,  Array<PatientsByMobileNumberItem>::class.java).toList()
         Timber.v("selectedPatientsInfo %s ", patients)
         // The divider follows the vertical orientation of the layout manager above.
         val dividerItemDecoration = DividerItemDecoration(
             patientsRecycler.context, layoutManager.orientation
         )
         patientsRecycler.addItemDecoration(dividerItemDecoration)

         // The adapter keeps this activity as its listener, which routes taps to
         // `onPatientSelected`.
         val adapter = PatientsAdapter(patients,this)
         patientsRecycler!!.adapter = adapter

         // The token is requested when either the field or the stored `FCM_ID` preference is
         // missing. Success writes both; a failed fetch leaves both unchanged.
         if (fcmToken == null || SharedPrefs.get(AppKeys.FCM_ID) == null) {
             FirebaseMessaging.getInstance().token
                 .addOnSuccessListener { token -> storeFcmToken(token) }
         }

     }

     /**
      * Keeps the field and the preference in step, so later screens can read the token from
      * preferences.
      */
     private fun storeFcmToken(token: String) {
         fcmToken = token
         SharedPrefs.put(AppKeys.FCM_ID, token)
     }

     private fun registerPatient(patient: PatientsByMobileNumberItem) {
         val basicDeviceStats = BasicDeviceStats(this)
         // `ANDROID_ID` serves as the device id sent with the registration.
         val androidId: String = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)

         val mobileDeviceInfo = MobileDeviceInfo(
             deviceId = androidId,
             platformType = "android",
             make = basicDeviceStats.manufacturer,
             model = basicDeviceStats.model,
             appVersion = CountryContentProvider.getAppVersionName(this)
         )
         // The id token is sent empty; the patient id comes from the chosen row.
         val registerUser = RegisterUser(
             idToken = "",
             patientId = patient.patientId,
             fcmId = fcmToken,
             mobileDeviceInfo = mobileDeviceInfo
         )

         // The result arrives asynchronously through `registerResult`, observed just below.
         loginViewModel.registerUser(registerUser)
         // Observers from an earlier selection are removed first, so each result is handled once.
         loginViewModel.registerResult.removeObservers(this)
         loginViewModel.registerResult.observe(this) { result ->
             handleResult(result)
         }

     }

     private fun handleResult(result: ApiResult<Boolean>) {
         when (result) {
             is ApiResult.Loading -> {
                 // Shown while registration is in progress; `Success` and `Failure` both dismiss
                 // it.
                 SettingsHelper.setProgressDialog(Statics.APP, false);
             }

             is ApiResult.Success -> {
                 SettingsHelper.dismissProgressDialog()
                 // `true` continues to the home flow. `false` opens `LoginScreen` without
                 // finishing this screen, so this list stays on the back stack.
                 if (result.data){
                     AppLogUtilities.logI("SelectPatientsScreen User login Successfully")
                     // Unlike `LoginScreen`, no bundle is passed here.
                     observeHomeScreenModel()
                 } else {
                     val intent = Intent(this, LoginScreen::class.java)
                     startActivity(intent)
                 }
             }

             is ApiResult.Failure -> {
                 SettingsHelper.dismissProgressDialog()
                 // On failure the list stays open, so another patient can be chosen.
                 Toast.makeText(this, "User Registration Failed", Toast.LENGTH_SHORT).show()
             }
         }
     }

     /**
      * The getters return views from this layout by id. The setters are empty, so these containers
      * are fixed by the layout.
      */
     override fun getBottomContainer(): LinearLayout? {
         return findViewById(R.id.patient_for_scale)
     }

     override fun setBottomContainer(parent: LinearLayout?) {
     }

     override fun getWidgetLayout(): RelativeLayout? {
         return  findViewById(R.id.patient_parent)
     }

     override fun setWidgetLayout(container: RelativeLayout?) {
     }

     override fun getPanelLayout(): RelativeLayout? {
         return  findViewById(R.id.patient_widget)
     }

     override fun setPanelLayout(panelContainer: RelativeLayout?) {
     }

     companion object {
         /**
          * Shared by `start` and `onCreate`; both must use this key.
          */
         const val DATA_CHOSEN_KEY = "data_chosen"

         /**
          * Launches from `Statics.CURRENT_ACTIVITY`, so callers such as
          * `LoginScreen.onPatientSelected` need no context.
          */
         fun start(
             data: String
         ) {
             val nextScreenIntent = Intent(Statics.CURRENT_ACTIVITY, SelectPatientsScreen::class.java)
             nextScreenIntent.putExtra(DATA_CHOSEN_KEY, data)
             Statics.CURRENT_ACTIVITY.startActivity(nextScreenIntent)
         }
     }
 }
