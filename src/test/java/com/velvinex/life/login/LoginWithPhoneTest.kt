package com.velvinex.life.login

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.CheckBox
import android.widget.EditText
import com.brinerio.control.AppKeys
import com.google.firebase.auth.FirebaseAuth
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.login.view.LoginScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vigo.life.android.R

/** The login screen's phone sign-in (OTP, then the patients on that phone) against the local patient server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class LoginWithPhoneTest : StandInServerTest() {
    @Test
    fun theOnePatientOnAVerifiedPhoneIsSignedInToTheDashboard() {
        StandInHost.prepareDevice()
        val app = RuntimeEnvironment.getApplication()
        // A device has an ANDROID_ID; the SIM is Indian (the country picker's default); the SMS code for the start data's phone arrives by itself.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("in")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Firebase Auth takes this code as auto-retrieved for the number, so verification
        // completes without an SMS.
        FirebaseAuth.getInstance().firebaseAuthSettings.setAutoRetrievedSmsCodeForPhoneNumber("+919000000001", "482913")

        val screen = Robolectric.buildActivity(LoginScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<CheckBox>(R.id.termsCheckBox).isChecked = true
        screen.findViewById<EditText>(R.id.loginDetailsEt).setText("9000000001")
        screen.findViewById<android.view.View>(R.id.loginButton).performClick()

        // nextStartedActivity takes the intent off the queue; it is read again only while still
        // null.
        var next = shadowOf(screen).nextStartedActivity
        val deadline = System.currentTimeMillis() + 20_000
        while (next == null && System.currentTimeMillis() < deadline) {
            // The reachability check and the REST calls run on their own threads and post back here; the clock
            // stands (while the active case is fetched, a spinner's frames under a moving clock never settle).
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            next = shadowOf(screen).nextStartedActivity
        }
        // null if no activity started within 20 seconds, which fails here with the class names.
        assertEquals(DashBoardScreen::class.java.name, next?.component?.className)
        // The one patient on that phone is saved as the session's customer.
        assertEquals("PT1001", SharedPrefs.get(AppKeys.CUSTOMER_INFO).patientId)
    }
}
