package com.velvinex.life.ui.services

import android.os.Looper
import android.os.SystemClock
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgEvents
import com.brinerio.models.BatteryStatusWork
import com.brinerio.models.EcgDevice
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.upload.SubjectUploader
import com.brirotro.sdk.work.DeviceConnectionScheduler
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velvinex.life.StandInHost
import com.velvinex.life.StandInServerTest
import com.velvinex.life.VigoLifeMonitorApp
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stubpatch.VV330Patch

/**
 * The work TriggerService starts for a monitoring case (the stand-in's case c-1 with patch d-1), run by the real
 * WorkManager on Robolectric's clock: the lead status and the patch's battery reach the server's case.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class TriggerServiceWorkTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String
    private lateinit var service: ServiceController<TriggerService>

    @Before
    fun setUp() {
        StandInHost.prepareDevice()
        StandInHost.startWorkManager(app)
        token = StandInHost.startMonitoringCase(server!!)
        service = Robolectric.buildService(TriggerService::class.java).create()
    }

    @After
    fun tearDown() {
        service.destroy()
    }

    private fun serverCase() = JsonParser.parseString(StandInHost.call(server!!, "GET", "patient/case", token = token)).asJsonObject

    /**
     * Idles the main looper, and so the WorkManager's clock, by [step] at a time up to [minutes] on, and then waits
     * for the calls the work made, until [probe] gives a value within [seconds] of real time.
     */
    private fun <T> runUntil(minutes: Long, step: Duration = Duration.ofSeconds(30), seconds: Long = 30, probe: () -> T?): T {
        val end = SystemClock.uptimeMillis() + Duration.ofMinutes(minutes).toMillis()
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            probe()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(if (SystemClock.uptimeMillis() < end) step else Duration.ZERO)
            Thread.sleep(20)
        }
        throw AssertionError("not within $minutes minutes")
    }

    /** The lead status work the service starts runs after its period and its report reaches the case. */
    @Test
    fun theLeadStatusWorkReportsToTheCase() {
        // The server runs for the class: a lead report of another test's patch is taken back.
        StandInHost.call(server!!, "POST", "patient/case/c-1/patchLeadOffStatus", """{"isPatchLeadOff":false}""", token)
        runUntil(16) { serverCase()["isPatchLeadOff"]?.takeIf { it.asBoolean } }
    }

    /** The device connection the service schedules stays pending when it is scheduled again. */
    @Test
    fun aPendingDeviceConnectionIsKeptWhenScheduledAgain() {
        val work = WorkManager.getInstance(app)
        val pending = work.getWorkInfosForUniqueWork("com.velvinex.life.work.DeviceConnectionWorker").get().single()
        DeviceConnectionScheduler.scheduleDeviceConnection()
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(pending.id).get()?.state)
    }

    /** With the stand-in patch sampling, the battery work the case's screen asks for sends the stored battery to the case. */
    @Test
    fun thePatchBatteryReachesTheCase() {
        SdkBleHost.bluetoothOn()
        SubjectUploader.getInstance().cancelPending()
        // The device manager outlives a test: its last battery reading, of another test's patch, is forgotten.
        Statics.ecgDeviceManager()!!.markIntermittent()
        val patch = VV330Patch("C0:DE:33:00:01:01", "SA3300101")
        try {
            val ready = RxBus.listen(ConnectEvent::class.java).filter { it.eventId == 8 }.test()
            val device = EcgDevice(patch.address, patch.name, -58, HashMap())
            RxBus.publish(EcgEvents(EcgEvents.CONNECT, device))
            runUntil(1, Duration.ofMillis(50)) { ready.values().firstOrNull() }
            RxBus.publish(EcgEvents(EcgEvents.START_SAMPLING, device))
            // The patch reports its battery as sampling starts and every 30 s (of real time).
            val stored = runUntil(1, Duration.ofMillis(50), seconds = 45) { DeviceUtils.getDeviceBatteryStatus("d-1") }

            RxBus.publish(BatteryStatusWork())
            val sent = runUntil(16) { serverCase()["batteryStatus"]?.asJsonArray?.firstOrNull() as JsonObject? }
            assertEquals(stored.deviceBatteryPercent, sent["value"].asInt)
            assertEquals("VV330_1A2B3C", sent["patchId"].asString)
        } finally {
            patch.shutdown()
        }
    }
}
