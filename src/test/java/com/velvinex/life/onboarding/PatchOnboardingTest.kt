package com.velvinex.life.onboarding

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.dialog.ApplyPatchDialog
import com.brirotro.sdk.dialog.DeviceConnectedDialog
import com.brirotro.sdk.dialog.ReplaceDeviceDialog
import com.brirotro.sdk.upload.SubjectUploader
import com.velvinex.life.StandInHost
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.onboarding.view.ConnectPatchActivity
import com.velvinex.life.ui.services.TriggerService
import com.velvinex.life.ui.view.SplashScreen
import io.reactivex.plugins.RxJavaPlugins
import java.nio.file.Path
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubpatch.VV330Patch
import stubservers.PatientServer
import stubservers.StubServers
import vigo.life.android.R

/** A new user sets up the patch from the home tab: the scan lists the patches, the registered one is paired. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class PatchOnboardingTest {
    /**
     * The server runs once for the whole class, so every test method here sees the case changes an
     * earlier one made.
     */
    companion object {
        var server: PatientServer? = null

        /** The start data with the case at INITIALIZED, a new user's. */
        @BeforeClass @JvmStatic
        fun startServer() {
            val data = StubServers.loadData(Path.of(StubServers.DATA_FILE))
            // Only the first case in the loaded data is changed, and this happens before the
            // server starts, so the server starts with this stage.
            data.getAsJsonArray("cases")[0].asJsonObject.addProperty("stage", "INITIALIZED")
            server = StandInHost.startServer(data)
        }

        @AfterClass @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val patches = ArrayList<VV330Patch>()

    /** What reached RxJava's error handler: a bus subscriber's uncaught exception, on a phone the end of the process. */
    private val uncaught = java.util.Collections.synchronizedList(ArrayList<Throwable>())

    @Before
    fun catchRxErrors() = RxJavaPlugins.setErrorHandler { uncaught += it }

    @After
    fun tearDown() {
        // RxJava's handler is reset and every patch is shut down after each test, even a failed
        // one, so neither carries into the next test.
        RxJavaPlugins.reset()
        patches.forEach { it.shutdown() }
    }

    /**
     * Polls up to seconds × 20 times. Each try idles 50 ms of looper time and sleeps 50 ms of real
     * time, so the default 20 gives 400 tries and at least 20 s before the AssertionError.
     */
    private fun <T> await(what: String, seconds: Int = 20, probe: () -> T?): T {
        repeat(seconds * 20) {
            // The probe runs before idling, so a value that is already present returns without
            // moving the clock.
            probe()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A service the screens start is created as the system would.
            shadowOf(app).nextStartedService?.takeIf { it.component?.className == TriggerService::class.java.name }
                ?.let { Robolectric.buildService(TriggerService::class.java, it).create() }
            Thread.sleep(50)
        }
        throw AssertionError("no $what")
    }

    @Test
    fun setUpPatchPairsTheRegisteredPatchRefusesAnUnknownOneStartsMonitoringAndReplacesIt() {
        StandInHost.prepareDevice()
        StandInHost.startWorkManager(app)
        SdkBleHost.bluetoothOn()
        StandInHost.signIn(server!!, "PT1001")
        // One patch the server knows (start-data.json) and one it does not.
        val registered = VV330Patch("C0:DE:33:00:01:01", "SA3301001").also { patches += it; it.advertise() }
        val unknown = VV330Patch("C0:DE:33:00:01:02", "SA3309999").also { patches += it; it.advertise() }

        // The app opened with the saved session: the splash fetches the active case and opens the dashboard.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val opened = await("dashboard") { shadowOf(splash).nextStartedActivity }
        // Robolectric only records a started activity's intent, so each next screen is built here
        // from that intent.
        val home = Robolectric.buildActivity(DashBoardScreen::class.java, opened).setup()
        val dashboard = home.get()
        val setUp = await("Set up patch") { dashboard.findViewById<View?>(R.id.initPatchSetup)?.takeIf { it.isShown } }
        setUp.performClick()
        home.pause().stop() // covered by the pairing screen
        val connect = Robolectric.buildActivity(ConnectPatchActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        SubjectUploader.getInstance().cancelPending()

        val list = connect.findViewById<RecyclerView>(R.id.patch_sensor_recyclerView)
        // Both rows must be listed before picking, or the single() in pick would find no match.
        await("both patches listed") { list.takeIf { it.adapter?.itemCount == 2 } }
        // Scrolling and idling make the list bind a view holder at each position, since an unbound
        // position has none. single() fails on a missing or duplicated name.
        fun pick(patch: VV330Patch) = (0 until list.adapter!!.itemCount).map { position ->
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(position)!!.itemView as TextView
        }.single { it.text.toString() == patch.name }.performClick()
        pick(unknown)
        // The unknown patch is tried first, so the toast read here can only come from its refusal.
        assertEquals("Invalid patch", await("toast") { ShadowToast.getTextOfLatestToast() })
        pick(registered)
        val dialog = await("patch connected") { connect.supportFragmentManager.findFragmentByTag("DeviceConnectedDialog") as DeviceConnectedDialog? }
        dialog.requireView().findViewById<View>(R.id.deviceConnectedOkButton).performClick()
        val device = server!!.caseById("c-1").getAsJsonArray("devices")[0].asJsonObject
        assertEquals(registered.name, device["instance"].asJsonObject["patchId"].asString)
        assertEquals("LIVESTREAMING" to "ONGOING", device["stage"].asString to device["status"].asString)

        // nextStartedActivity consumes each intent it returns, so any intent other than the
        // dashboard's is dropped while waiting.
        val next = await("dashboard again") {
            shadowOf(connect).nextStartedActivity?.takeIf { it.component?.className == DashBoardScreen::class.java.name }
        }
        val paired = Robolectric.buildActivity(DashBoardScreen::class.java, next).setup().get()
        // The dashboard shows the patch connected, its start offered.
        await("patch shown connected") { paired.findViewById<View?>(R.id.btnLogSymptoms)?.takeIf { it.isShown && it.isClickable } }
        assertTrue(paired.findViewById<View>(R.id.startSampling).isShown)

        // The start: the apply-patch dialog's OK starts the patch, and the server's case moves to MONITORING.
        paired.findViewById<View>(R.id.startSampling).performClick()
        // The apply-patch and replace dialogs share the tag "dialog", which is why the replace
        // lookup below casts with as?.
        val apply = await("apply-patch dialog") { (paired.supportFragmentManager.findFragmentByTag("dialog") as ApplyPatchDialog?)?.dialog as AlertDialog? }
        apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("case at MONITORING") { server!!.caseById("c-1").takeIf { it["stage"].asString == "MONITORING" } }

        // The replace: the dashboard's replace dialog stops the old patch and the server adds a new device to the case.
        await("replace offered") { paired.findViewById<View?>(R.id.ivReplaceDevice)?.takeIf { it.isClickable } }.performClick()
        val replace = await("replace dialog") { paired.supportFragmentManager.findFragmentByTag("dialog") as? ReplaceDeviceDialog }
        replace.requireView().findViewById<View>(R.id.btn_replace_device).performClick()
        await("new device on the case") { server!!.caseById("c-1").getAsJsonArray("devices").takeIf { it.size() == 2 } }
        // await treats null as "not yet", so this gives a value only once the old patch has
        // stopped sampling.
        await("old patch stopped") { true.takeIf { !registered.isSampling() } }
        // This is checked last, so a subscriber's exception fails the test even when every screen
        // showed what was expected.
        uncaught.firstOrNull()?.let { throw AssertionError("uncaught in an Rx subscriber", it) }
    }
}
