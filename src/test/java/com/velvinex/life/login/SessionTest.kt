package com.velvinex.life.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.control.AppKeys
import com.brinerio.control.json.Json
import com.brinerio.models.Patient
import com.brirotro.sdk.result.ApiResult
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.home.clinicalprofile.BottomHeightScreen
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.viewmodel.ClinicalProfileViewModel
import com.velvinex.life.viewmodel.LoginActivityViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vigo.life.android.R

/** Sign-in and session on VigoLifeMonitorApp against the stand-in patient server (PT1001, whose active case is at VALIDATEDEVICE). */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class SessionTest : StandInServerTest() {
    /**
     * A getter, so the URL is built from the server at each use; it throws if the server is not
     * running.
     */
    private val base get() = "http://127.0.0.1:${server!!.port()}/"

    @Before
    fun prepareDevice() {
        // Runs before each test, ahead of any screen being built.
        StandInHost.prepareDevice()
        // A device has an ANDROID_ID (the registration's device info carries it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /**
     * Returns silently when the deadline passes, so every caller checks its own outcome
     * afterwards. For example, idleUntil(1_000) { false } always spends the full second.
     */
    private fun idleUntil(millis: Long = 20_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            // The REST calls run on their own threads and post back here; the clock stands (a progress
            // spinner's frames would slow every later frame).
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first in child order, returning the first TextView whose text equals the string
     * exactly. Buttons are TextViews, so they are found by their label too.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The session a patient-ID login saves (the server remembers the push token sent with it). */
    private fun signIn() {
        // Sends fcmId "fcm-at-login", the value the version-change test waits to see replaced.
        val body = OkHttpClient().newCall(Request.Builder().url("${base}patient/auth/register")
            .post("""{"patientId":"PT1001","fcmId":"fcm-at-login"}""".toRequestBody("application/json".toMediaType())).build())
            .execute().use { it.body!!.string() }
        val patient = Json.gson().fromJson(body, Patient::class.java)
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, patient.customer)
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        SharedPrefs.put(AppKeys.CASE_NUMBER, patient.customer.patientId)
    }

    /**
     * Parsed as a plain JsonObject so tests can read any field by name. The token comes from
     * SharedPrefs, so signIn must run first.
     */
    private fun customerOnServer(): JsonObject = OkHttpClient().newCall(Request.Builder().url("${base}patient/customer")
        .header("Authorization", "Bearer ${SharedPrefs.get(AppKeys.TOKEN)}").build()).execute()
        .use { Json.gson().fromJson(it.body!!.string(), JsonObject::class.java) }

    /**
     * Setting the selected item drives navigation; the idle commits the fragment transaction. The
     * current destination is the nav host's primary navigation fragment, and either !! fails if
     * navigation did not happen.
     */
    private fun DashBoardScreen.open(tab: Int): Fragment {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_dash_board_screen)!!
            .childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun aPatientIdLoginAfterARefusedOneOpensOneDashboardOnTheActiveCase() {
        val login = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<CheckBox>(R.id.termsCheckBox).isChecked = true
        // The LiveData is taken before the click so the wait below can watch the refused attempt's
        // result.
        val result = ViewModelProvider(login)[LoginActivityViewModel::class.java].registerResult
        login.findViewById<EditText>(R.id.loginDetailsEt).setText("PT9999")
        login.findViewById<View>(R.id.loginButton).performClick()
        // An unknown patient ID must end in Failure before the second attempt is made.
        idleUntil { result.value is ApiResult.Failure }

        login.findViewById<EditText>(R.id.loginDetailsEt).setText("PT1001")
        login.findViewById<View>(R.id.loginButton).performClick()
        val started = mutableListOf<Intent>()
        // Drains every queued start, not just the first, so a duplicate dashboard start would be
        // counted.
        fun collect() = generateSequence { shadowOf(login).nextStartedActivity }.forEach { started += it }
        idleUntil { collect(); started.isNotEmpty() }
        // Every further handling of the one result would open another dashboard.
        idleUntil(1_000) { collect(); false }
        // Exactly one start, and it is the dashboard.
        assertEquals(listOf(DashBoardScreen::class.java.name), started.map { it.component?.className })
        assertEquals("VALIDATEDEVICE", SharedPrefs.get(AppKeys.ACTIVE_CASE).stage)

        // The dashboard opens on that case, as a fresh login (the marker the login screen sets).
        val dashboard = Robolectric.buildActivity(DashBoardScreen::class.java, started.single()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The intent the login screen fired carries the fromActivity marker through to the
        // dashboard.
        assertEquals("loginActivity", dashboard.intent.getStringExtra("fromActivity"))
        assertTrue(dashboard.open(R.id.navigation_home).isResumed)
    }

    @Test
    fun aDashboardOpenedAfterAnAppVersionChangeRegistersAgainWithThePushToken() {
        signIn()
        SharedPrefs.put(AppKeys.FCM_ID, "fcm-stored")
        // Any stored version other than the running one counts as a version change.
        SharedPrefs.put(AppKeys.APP_VERSION, "0.0.1")
        Robolectric.buildActivity(DashBoardScreen::class.java).setup()
        // Starts at the token sent at sign-in, so the loop waits until the server holds a
        // different one; each pass makes a fresh HTTP call.
        var fcmId: String? = "fcm-at-login"
        idleUntil { fcmId = customerOnServer()["fcmId"]?.asString; fcmId != "fcm-at-login" }
        // The token the device has now, or (when the token call fails) the stored one.
        assertNotEquals("", fcmId)
        assertEquals(SharedPrefs.get(AppKeys.FCM_ID), fcmId)
    }

    @Test
    fun theClinicalProfileEditsHeightFromItsValueAndSavesAgainAndItsDetailsPopupTakesANewEntry() {
        signIn()
        val screen = Robolectric.buildActivity(DashBoardScreen::class.java).setup().get()
        val profile = screen.open(R.id.navigation_clinical_profile).requireView() as ViewGroup
        // The details text is found by position, the sixth child from the end of the profile's
        // root, so reordering that layout breaks this line. The wait below holds until the
        // server's customer has loaded into it.
        val details = profile.getChildAt(profile.childCount - 6) as TextView
        idleUntil { details.text.contains("Asha") }
        val saved = ViewModelProvider(screen)[ClinicalProfileViewModel::class.java].customerLiveData
        // Clicks the height row, builds the picker from the for-result intent the click started,
        // and reads its shown value before setting cm. It then confirms and hands the picker's
        // result back to the dashboard. It returns the value the picker opened at; for example,
        // after saving 171, pickHeight(172) returns 171.
        fun pickHeight(cm: Int): Int {
            profile.withText(screen.getString(R.string.height))!!.performClick()
            val request = shadowOf(screen).nextStartedActivityForResult.intent
            val picker = Robolectric.buildActivity(BottomHeightScreen::class.java, request).setup().get()
            val shown = picker.findViewById<NumberPicker>(R.id.centimeter_picker).value
            picker.findViewById<NumberPicker>(R.id.centimeter_picker).value = cm
            picker.findViewById<View>(R.id.ok_btn).performClick()
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            return shown
        }
        // Waits on the ViewModel's Success result carrying the new height as a string, such as
        // "171".
        fun saveAndWait(cm: String) {
            profile.withText("Save")!!.performClick()
            idleUntil { (saved.value as? ApiResult.Success)?.data?.heightWithUnits?.value == cm }
        }

        pickHeight(171)
        assertTrue(details.text.toString(), details.text.contains("Height: 171 cm"))
        saveAndWait("171")
        assertTrue(details.text.toString(), details.text.contains("Date of birth: 1974-03-02"))
        // The picker opens at the saved height; the profile saves again with the date of birth the server gave back.
        assertEquals(171, pickHeight(172))
        saveAndWait("172")
        // The server stores the height as a value/unit object whose value is a string.
        assertEquals("""{"value":"172","displayUnits":"cm"}""", customerOnServer()["heightWithUnits"].toString())

        // The details popup, opened after that save, waits for its own entry and closes on it.
        profile.withText("Date of birth and gender")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = screen.supportFragmentManager.findFragmentByTag("mandatoryDetailsPopup") as DialogFragment
        assertTrue(popup.dialog!!.isShowing)
        popup.requireView().findViewById<RadioButton>(1).performClick()
        popup.requireView().withText("Save")!!.performClick()
        // The popup dismisses itself once its save completes; the server must then report the
        // chosen gender.
        idleUntil { !popup.isAdded }
        assertEquals("MALE", customerOnServer()["gender"].asString)
        assertTrue(!popup.isAdded)
    }

    @Test
    fun aSecondReferralCanBeMadeOnTheSameDashboard() {
        signIn()
        val screen = Robolectric.buildActivity(DashBoardScreen::class.java).setup().get()
        val items = screen.open(R.id.navigation_menu).requireView().findViewById<RecyclerView>(R.id.recyclerViewMenuItem)
        // Two rounds on the same dashboard; n makes each phone number distinct (9000000100, then
        // 9000000101).
        repeat(2) { n ->
            items.scrollToPosition(4)
            shadowOf(Looper.getMainLooper()).idle()
            (0 until items.childCount).map { items.getChildAt(it) }
                .first { it.withText(screen.getString(R.string.menu_refer_a_friend)) != null }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = screen.supportFragmentManager.findFragmentByTag("referFriendDialog") as DialogFragment
            assertTrue("opening ${n + 1}", dialog.dialog!!.isShowing)
            val form = dialog.requireView() as ViewGroup
            (form.getChildAt(1) as EditText).setText("Ravi")
            (form.getChildAt(4) as EditText).setText("+91")
            (form.getChildAt(5) as EditText).setText("900000010$n")
            form.withText("Submit")!!.performClick()
            // The dialog closes itself after the referral is sent; a second round can only start
            // once it is gone.
            idleUntil { !dialog.isAdded }
            assertTrue("referral ${n + 1} sent", !dialog.isAdded)
        }
    }
}
