/*
 * Opens real activities of VigoLifeMonitorApp under Robolectric, with no server, and checks they
 * inflate the expected fragments and views. The dashboard tests first write a session into
 * SharedPrefs, so DashBoardScreen opens as for a signed-in patient. After each action the main
 * looper is idled, so fragment transactions and posted work settle before views are looked up.
 */
package com.velvinex.life

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.ShowCaseEvent
import com.brinerio.models.Patient
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.provider.FirebaseInitProvider
import com.happyfresh.showcase.GuideView
import com.peel.prefs.SharedPrefs
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.home.help.HelpFragment
import com.velvinex.life.home.menu.MenuVigoLifeFragment
import com.velvinex.life.home.view.EcgRenderingScreen
import com.velvinex.life.home.view.HomeFragment
import com.velvinex.life.login.view.LoginFragment
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.ui.customwidgets.FadedDisableButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** The screens the start reaches open on their layouts: login, and the dashboard with its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class ScreensTest {

    /**
     * Runs before every test, since Robolectric gives each test a new Application.
     */
    @Before
    fun startFirebase() {
        // Robolectric starts no manifest providers; on a device this one initialises Firebase at start.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "vigo.life.android.firebaseinitprovider")
    }

    /**
     * Runs only the main-looper tasks that are due now. It does not move the clock, so delayed
     * work stays pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails if the view under the id is missing (findViewById gives null) or is not a T. The
     * failure message is the id's resource entry name.
     */
    private inline fun <reified T : View> View.has(id: Int) =
        assertTrue(resources.getResourceEntryName(id), findViewById<View>(id) is T)

    @Test
    fun loginScreenShowsTheLoginForm() {
        val screen = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        idle()
        // Reading the fragment in load_fragment also checks that the screen placed a LoginFragment
        // there, not just some form.
        val form = screen.supportFragmentManager.findFragmentById(R.id.load_fragment)
        assertTrue(form is LoginFragment)
        val view = form!!.requireView()
        view.has<EditText>(R.id.loginDetailsEt)
        view.has<TextView>(R.id.countryCodeText)
        view.has<FadedDisableButton>(R.id.loginButton)
    }

    /** Saves the session as a successful login does and opens the dashboard. */
    private fun signInAndOpenDashboard(weight: String): DashBoardScreen {
        // The session as a successful login saves it (LoginActivityViewModel)...
        val patient = Json.gson().fromJson(
            """{"message":"ok","existing":true,"accessToken":"t","customer":{"id":"p-1","patientId":"PT1001","role":"PATIENT",
              "mobile":{"countryCode":"+91","number":"9000000001"},"firstName":"Asha","lastName":"Rao",
              "gender":"FEMALE","dob":"1974-03-02","email":"a@b.c","profileCompleteness":"100",
              "weightWithUnits":{"value":"$weight","displayUnits":"kg"},"heightWithUnits":{"value":"160","displayUnits":"cm"},
              "healthRecords":[]}}""", Patient::class.java
        )
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, patient.customer)
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        SharedPrefs.put(AppKeys.CASE_NUMBER, patient.customer.patientId)
        // ...and the login screen then (LoginFragment.handleLoginResult).
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(RuntimeEnvironment.getApplication()))
        // The dashboard is created only after all four prefs are written, so anything it reads
        // from SharedPrefs at creation sees this session.
        val screen = Robolectric.buildActivity(DashBoardScreen::class.java).setup().get()
        idle()
        return screen
    }

    @Test
    fun dashboardOpensItsHomeHelpAndMenuTabs() {
        val screen = signInAndOpenDashboard(weight = "60")
        val navView = screen.findViewById<BottomNavigationView>(R.id.nav_view)
        // Selecting a bottom-navigation item switches the nav host's destination. The visible tab
        // is the host's primary navigation fragment, and either !! fails the test if the host or
        // the tab is missing.
        fun open(item: Int): Fragment {
            navView.selectedItemId = item
            idle()
            val host = screen.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_dash_board_screen)!!
            return host.childFragmentManager.primaryNavigationFragment!!
        }
        val home = open(R.id.navigation_home)
        assertTrue(home is HomeFragment)
        home.requireView().has<RecyclerView>(R.id.content_view)
        // Home places the live ECG part in its own frame.
        assertTrue(home.childFragmentManager.findFragmentById(R.id.ecg_fragment) is EcgRenderingScreen)
        home.requireView().has<Button>(R.id.startSampling)

        val help = open(R.id.navigation_help)
        assertTrue(help is HelpFragment)
        help.requireView().has<RecyclerView>(R.id.rvQuestions)
        help.requireView().has<EditText>(R.id.etSearch)

        val menu = open(R.id.navigation_menu)
        assertTrue(menu is MenuVigoLifeFragment)
        val items = menu.requireView().findViewById<RecyclerView>(R.id.recyclerViewMenuItem)
        assertTrue(items.adapter!!.itemCount > 0)
        // The expected header is the stored customer's first and last names joined by one space.
        assertEquals("Asha Rao", menu.requireView().findViewById<TextView>(R.id.userName).text.toString())
    }

    @Test
    fun incompleteProfileShowsTheClinicalProfileGuideWhoseButtonOpensTheProfile() {
        // A weight stored as "0" marks the clinical profile incomplete; the live ECG screen then
        // publishes ShowCaseEvent.
        val screen = signInAndOpenDashboard(weight = "0")
        // The event is published directly, so the test does not depend on the ECG screen deciding
        // to publish it. Idling then lets the subscriber add the guide.
        RxBus.publish(ShowCaseEvent())
        idle()
        val decor = screen.window.decorView as ViewGroup
        // single() needs exactly one GuideView among the decor view's direct children, so a
        // missing guide or a duplicate both fail here.
        val guide = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<GuideView>().single()
        assertEquals("Complete Clinical Profile!", guide.messageView.title.text.toString())
        guide.messageView.button.performClick()
        idle()
        // The guide's button must do two things: move navigation to the clinical profile
        // destination, and detach the guide so its parent becomes null.
        assertEquals(R.id.navigation_clinical_profile, screen.navController.currentDestination!!.id)
        assertNull(guide.parent)
    }
}
