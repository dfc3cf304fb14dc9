/*
 * Logs in through LoginScreen's own widgets against the patient server that StandInServerTest
 * starts for the class. It then opens DashBoardScreen with the intent the login started and checks
 * what the tabs render from server data. idleUntil polls: it idles the main looper and sleeps
 * until the probe gives the expected value or 20 seconds pass. It then asserts once, so a timeout
 * fails showing the last value seen.
 */
package com.velvinex.life.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.DeviceId
import com.brirotro.sdk.api.CloudApi
import io.reactivex.subjects.ReplaySubject
import com.brinerio.utils.TimeUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.common.di.NetworkModule
import com.velvinex.life.login.view.LoginScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vigo.life.android.R

/**
 * After a patient-ID login on the login screen (no country saved; an Indian SIM, so the app asks for page
 * content of "INDIA"), the dashboard shows the local patient server's page content and case.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class DashboardContentTest : StandInServerTest() {

    private fun <T> idleUntil(expected: T, probe: () -> T) {
        val deadline = System.currentTimeMillis() + 20_000
        while (probe() != expected && System.currentTimeMillis() < deadline) {
            // The REST calls run on their own threads and post back here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(expected, probe())
    }

    /** PT1001 signs in by patient ID; [beforeDashboard] runs with the session saved, before the dashboard opens. */
    private fun loginByPatientId(beforeDashboard: () -> Unit = {}): DashBoardScreen {
        // Called first, so the app sees an online network and a foreground process before the
        // login screen is built.
        StandInHost.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("in")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val login = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<CheckBox>(R.id.termsCheckBox).isChecked = true
        login.findViewById<EditText>(R.id.loginDetailsEt).setText("PT1001")
        login.findViewById<View>(R.id.loginButton).performClick()
        var next: Intent? = null
        // next keeps the first intent found, because nextStartedActivity removes it from the
        // shadow's queue and a later call would return null.
        idleUntil(true) { next = next ?: shadowOf(login).nextStartedActivity; next != null }
        beforeDashboard()
        // The dashboard is built from the login's own intent, so any extras the login put there
        // reach it.
        return Robolectric.buildActivity(DashBoardScreen::class.java, next).setup().get()
    }

    private fun DashBoardScreen.open(item: Int): Fragment {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_dash_board_screen)!!
            .childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Polls until row 0 has a view holder, which needs the adapter to hold data and a layout pass
     * to bind it.
     */
    private fun RecyclerView.firstRow(): View {
        idleUntil(true) { findViewHolderForAdapterPosition(0) != null }
        return findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun theHomeTabShowsTheEducationCarouselAndTheMonitoringCasesStart() {
        // Set just before startMonitoring, so the start date the screen shows can be compared with
        // the same day, formatted as dd/MMM/yyyy.
        var started = 0L
        val screen = loginByPatientId {
            // The patch of case c-1 starts monitoring, as the live ECG screen asks for it.
            started = System.currentTimeMillis()
            val network = NetworkModule()
            // NetworkModule's providers are called directly, outside Hilt, to build the app's
            // PatientApi. runBlocking waits for the suspend call to finish before the case is
            // fetched again.
            runBlocking { network.providePatientApi(network.provideRetrofit(network.provideOkHttpClient())).startMonitoring(DeviceId("d-1"), "c-1") }
            // The case is fetched again (as the case workers and pushes fetch it).
            ReplaySubject.create<CaseInititaliseResponse>().also { CloudApi.getActiveCase(it) }.blockingFirst()
        }
        val home = screen.open(R.id.navigation_home).requireView()
        val carousel = home.findViewById<RecyclerView>(R.id.content_view).firstRow()
        assertEquals("Wearing the patch", carousel.findViewById<TextView>(R.id.education_title).text.toString())

        val startDate = screen.findViewById<TextView>(R.id.start_date)
        idleUntil(TimeUtils.convertMillisToStringDate(started, "dd/MMM/yyyy")) { startDate.text.toString() }
    }

    @Test
    fun helpShowsTheFaqAndContactUsTheSupportNumbers() {
        val screen = loginByPatientId()
        val help = screen.open(R.id.navigation_help).requireView()
        val faq = help.findViewById<RecyclerView>(R.id.rvQuestions).firstRow()
        assertEquals("How long do I wear the patch?", faq.findViewById<TextView>(R.id.questionTxt).text.toString())

        val menu = screen.open(R.id.navigation_menu).requireView().findViewById<RecyclerView>(R.id.recyclerViewMenuItem)
        // Rows that are off screen have no view holder, so each position is scrolled to and the
        // looper idled before its holder is read. firstNotNullOf throws if no row reads Contact
        // Us.
        val contactUs = (0 until menu.adapter!!.itemCount).firstNotNullOf { i ->
            menu.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            menu.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<TextView>(R.id.txt_menu_item).text == "Contact Us" }
        }
        contactUs.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (screen.supportFragmentManager.findFragmentByTag("contactUsDialog") as DialogFragment).requireView()
        val call = dialog.findViewById<TextView>(R.id.callSupportBtn)
        // Only the call number is polled. Once it shows, the email and WhatsApp fields are read a
        // single time, so they must already be set by then.
        idleUntil("+91 80 4000 1234") { call.text.toString() }
        assertEquals("support@vigolife.example", dialog.findViewById<TextView>(R.id.emailSupportBtn).text.toString())
        assertEquals("+91 90000 01234", dialog.findViewById<TextView>(R.id.whatsappSupportBtn).text.toString())
    }
}
