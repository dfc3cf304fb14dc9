package com.velvinex.life

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.ui.view.SplashScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: the real Application (VigoLifeMonitorApp and its Hilt graph) and the launcher, SplashScreen.
 * With no saved session the splash animation's end routes to LoginScreen, which is then opened (its
 * reachability check goes to the stand-in patient server) and its visible texts printed (the README's
 * start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class AppStartTest : StandInServerTest() {
    /**
     * Polls for up to 20 s, so a route that never comes ends in a failed assertion, not a hang.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Glide and the reachability check run on their own threads and post back here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun launchWithNoSavedSessionReachesLogin() {
        StandInHost.prepareDevice()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // The start can already happen during setup, so it is checked before any idling.
        var next = shadowOf(splash).nextStartedActivity
        // nextStartedActivity removes the intent it returns, so the first one seen is kept.
        idleUntil { next = next ?: shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(LoginScreen::class.java.name, next?.component?.className)

        // Opens login with the splash's own intent, so it gets the same extras.
        val login = Robolectric.buildActivity(LoginScreen::class.java, next).setup().get()
        // A fixed second of idling gives the reachability check time to answer before the dialog
        // is looked for.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        // The stand-in answered the reachability check: no "no internet" dialog.
        assertNull(login.supportFragmentManager.findFragmentByTag("noInternetConnectionDialog"))
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // Hidden views and their children are skipped; an empty field shows its hint in
            // brackets.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is TextView && v.text.isBlank() && !v.hint.isNullOrBlank()) texts += "[${v.hint}]"
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(login.window.decorView)
        println("LoginScreen shows: " + texts.joinToString(" | "))
    }
}
