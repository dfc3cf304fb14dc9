package com.velvinex.life.home.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgEvents
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.Device
import com.brinerio.models.EcgDevice
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.upload.SubjectUploader
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.gson.reflect.TypeToken
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.ui.services.TriggerService
import com.velvinex.life.utils.ApplicationObserver
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubpatch.VV330Patch
import vigo.life.android.R
import java.time.Duration

/** The home tab of a signed-in patient whose case has the stand-in patch (stubs/patch), as the app starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class PatchOnHomeTabTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * count goes up once per test instance, giving each test its own patch; the first gets
     * C0:DE:33:00:01:01 and SA3300011.
     */
    private val patch = VV330Patch("C0:DE:33:00:01:0${++count}", "SA330001$count")
    private val connectEvents = ArrayList<Int>()
    /**
     * Subscribed when the instance is made, before any step of the test, so no connect event is
     * missed; the list is locked because events arrive on other threads while await reads it.
     */
    private val subscription = RxBus.listen(ConnectEvent::class.java).subscribe { synchronized(connectEvents) { connectEvents += it.eventId } }

    companion object {
        private var count = 0
    }

    @After
    fun tearDown() {
        // Undo what the test set up: its subscription, any error handler it set, the app's
        // foreground state, then the patch.
        subscription.dispose()
        RxJavaPlugins.reset()
        ApplicationObserver().onStop(ProcessLifecycleOwner.get())
        patch.shutdown()
    }

    /**
     * Up to 600 rounds, each moving the main looper's clock 100 ms and sleeping 50 ms: about 60 s
     * of looper time and at least 30 s of real time.
     */
    private fun <T> await(what: String, probe: () -> T?): T {
        repeat(600) {
            probe()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // The connect events seen so far show how far the connection got.
        throw AssertionError("no $what; connect events: $connectEvents")
    }

    /**
     * The state a patient's earlier sessions left (signed in, the case at [caseStage], its VV330 at
     * [deviceStage] bound to the patch), the phone's Bluetooth on, and the dashboard opened.
     */
    private fun openDashboard(caseStage: String, deviceStage: String): DashBoardScreen {
        StandInHost.prepareDevice()
        SdkBleHost.bluetoothOn()
        // Robolectric runs no process lifecycle: on a device the app is in the foreground while its dashboard
        // shows, and the service starts only then. WorkManager stays from an earlier test of this JVM.
        ApplicationObserver().onStart(ProcessLifecycleOwner.get())
        // initialize throws once WorkManager exists, and that is ignored.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        val gson = Json.gson()
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, gson.fromJson(
            """{"id":"p-1","patientId":"PT1001","role":"PATIENT","firstName":"Asha","lastName":"Rao","gender":"FEMALE",
              "dob":"1974-03-02","weightWithUnits":{"value":"60","displayUnits":"kg"},
              "heightWithUnits":{"value":"160","displayUnits":"cm"},"healthRecords":[]}""", Customer::class.java))
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(app))
        SharedPrefs.put(AppKeys.ACTIVE_CASE, gson.fromJson("""{"id":"c-1","caseNumber":"CN-0001","stage":"$caseStage","status":"ONGOING","isActive":true,
              "totalDuration":{"duration":2,"durationUnits":"DAYS"}}""",
            CaseInititaliseResponse::class.java))
        // The device's address and patchId tie the saved device to this test's patch.
        SharedPrefs.put(AppKeys.DEVICES_LIST, gson.fromJson<ArrayList<Device>>(
            """[{"id":"d-1","name":"VV330","stage":"$deviceStage","status":"STARTED","deviceAddress":"${patch.address}",
              "instance":{"id":"i1","patchId":"${patch.name}"}}]""", object : TypeToken<ArrayList<Device>>() {}.type))
        val screen = Robolectric.buildActivity(DashBoardScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** The service the dashboard starts for a case that can pair, run as the system would. */
    private fun startTheServiceTheDashboardAskedFor() {
        // nextStartedService only takes the intent off the queue; the service is then created by
        // hand.
        val intent = shadowOf(app).nextStartedService
        assertEquals(TriggerService::class.java.name, intent.component!!.className)
        Robolectric.buildService(TriggerService::class.java, intent).create()
        // The SDK's cloud-event poll reads its Room database; nothing here uploads.
        SubjectUploader.getInstance().cancelPending()
    }

    /** With a monitoring case and its patch advertising, the app's start connects the patch and shows its heart rate. */
    @Test
    fun theAppsStartConnectsTheMonitoringPatchAndShowsItsHeartRate() {
        // The patch advertises before the dashboard opens, so the app's start can find it.
        patch.advertise()
        val screen = openDashboard(caseStage = "MONITORING", deviceStage = "MONITORING")
        startTheServiceTheDashboardAskedFor()
        await("patch ready") { synchronized(connectEvents) { connectEvents.firstOrNull { it == 8 } } }
        val hr = screen.findViewById<TextView>(R.id.txtHr)
        // Allows 70 to 74 around the patch's 72.
        await("heart rate near 72") { hr.text.toString().toIntOrNull()?.takeIf { it in 70..74 } }
    }

    /** The patch connecting while the home tab shows a device not yet monitoring: the live ECG part shows, nothing crashes. */
    @Test
    fun aPatchConnectingToADeviceNotYetMonitoringShowsTheEcgView() {
        val screen = openDashboard(caseStage = "LIVESTREAMING", deviceStage = "PAIRED")
        startTheServiceTheDashboardAskedFor()
        // An error no subscriber handles ends the app on a device.
        val crashes = ArrayList<Throwable>()
        // Errors no subscriber handles are collected from here on instead; tearDown resets the
        // handler.
        RxJavaPlugins.setErrorHandler { synchronized(crashes) { crashes += it } }
        // As the pairing screen connects the patch it picked.
        RxBus.publish(EcgEvents(EcgEvents.CONNECT, EcgDevice(patch.address, patch.name, -58, HashMap())))
        await("patch connected") { synchronized(connectEvents) { connectEvents.firstOrNull { it == 5 } } }
        // Lets the home tab apply the connection before its view is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ecgView).visibility)
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }
}
