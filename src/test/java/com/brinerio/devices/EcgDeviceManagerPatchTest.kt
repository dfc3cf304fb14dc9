package com.brinerio.devices

import android.os.Looper
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.env.Environment2
import com.brirotro.sdk.Callback
import com.brirotro.sdk.CommandRequest
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.ble.dfu.DfuService
import com.brirotro.sdk.model.Device as SdkDevice
import com.brinerio.events.ConnectEvent
import com.brinerio.events.EcgEvents
import com.brinerio.events.EcgResponseEvents
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.DeviceBattery
import com.brinerio.models.EcgDevice
import com.brinerio.models.EcgSampleData
import com.brinerio.models.ScanEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brirotro.sdk.upload.SubjectUploader
import com.peel.prefs.SharedPrefs
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubpatch.VV330Patch
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The app's device manager against the stand-in patch (stubs/patch), through VitalClient. */
@RunWith(RobolectricTestRunner::class)
class EcgDeviceManagerPatchTest {
    /**
     * The same application instance is given to Statics, SharedPrefs, init3 and the SDK, so the
     * SDK's receivers are torn down with this test's application.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var patch: VV330Patch

    /**
     * Subscribers may append while await filters this list; a copy-on-write list iterates over a
     * snapshot, so neither side sees a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<Any>()
    /**
     * Disposed in tearDown so that a later test's events do not land in this test's list.
     */
    private val subscriptions = ArrayList<io.reactivex.disposables.Disposable>()

    @Before
    fun setUp() {
        // Runs before init3 so the manager and the SDK find BLE on and granted from the start.
        SdkBleHost.bluetoothOn()
        Statics.APP = app
        Statics.SERVER_ENV = Environment2.local()
        SharedPrefs.init(app)
        // The case's VV330 entry, not yet bound to a patch.
        val devices: ArrayList<Device> = Gson().fromJson(
            """[{"id":"case-device-1","name":"VV330","stage":"PAIRED","status":"SUCCESS","instance":{"id":"i1","patchId":""}}]""",
            object : TypeToken<ArrayList<Device>>() {}.type)
        // The entry's empty patchId means no patch is bound to the case device yet.
        SharedPrefs.put(AppKeys.DEVICES_LIST, devices)
        for (type in listOf(ScanEvent::class.java, ConnectEvent::class.java, EcgResponseEvents::class.java,
            EcgSampleData::class.java, DeviceBattery::class.java)) {
            // All event types go into one list, so await can filter by type, and a failure message
            // shows everything that arrived.
            subscriptions += RxBus.listen(type).subscribe { events += it }
        }
        // The SDK's singletons outlive a test: each test has a patch of its own.
        val n = ++count
        patch = VV330Patch("C0:DE:33:00:00:0$n", "SA330000$n")
        // The subscriptions already exist here, so events that init3 publishes are recorded.
        Statics.ecgDeviceManager()!!.init3(app)
        // The SDK's cloud-event poll (main looper) reads its Room database, which Robolectric's
        // native runtime pinned here does not open on every machine; nothing here uploads.
        SubjectUploader.getInstance().cancelPending()
    }

    @After
    fun tearDown() {
        // Disposing first stops teardown events from being added to the list.
        subscriptions.forEach { it.dispose() }
        // The SDK registered its receivers with this test's application: it is torn down with it.
        VitalClient.getInstance().destroy()
        patch.shutdown()
    }

    companion object {
        /**
         * This is shared by every test of the class, and it numbers their patches.
         */
        private var count = 0
    }

    /**
     * With the default of 20 seconds this runs 400 rounds of 50 ms looper time plus 50 ms of real
     * time. The probe is tried before each round, so a value that is already there returns at
     * once.
     */
    private fun <T> await(what: String, seconds: Int = 20, probe: () -> T?): T {
        repeat(seconds * 20) {
            probe()?.let { return it }
            // This advances the main looper's clock and runs what falls due; the sleep gives other
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // A timeout lists every recorded event, so the failing step can be seen.
        throw AssertionError("no $what; events: $events")
    }

    /** Connects the app to [patch] the way the pairing screen does: EcgEvents.CONNECT with the picked patch. */
    private fun connect(patch: VV330Patch) {
        RxBus.publish(EcgEvents(EcgEvents.CONNECT, EcgDevice(patch.address, patch.name, -58, HashMap())))
        // The pairing is treated as done only at the ConnectEvent with eventId 8, labelled here as
        // device ready.
        await("device ready") { events.filterIsInstance<ConnectEvent>().firstOrNull { it.eventId == 8 } }
    }

    @Test
    fun thePatchIsFoundConnectsStartsSamplingAndItsSamplesReachTheApp() {
        // The patch must advertise before the scan starts, or the scan has nothing to report.
        patch.advertise()
        RxBus.publish(EcgEvents(EcgEvents.START_SCAN, null))
        val found = await("scan hit") {
            // A ScanEvent with eventId 1 carries the found EcgDevice as its data.
            events.filterIsInstance<ScanEvent>().firstOrNull { it.eventId == 1 }?.data as EcgDevice?
        }
        assertEquals(patch.name, found.name)
        // The scan is stopped before connecting, as the pairing screen does.
        RxBus.publish(EcgEvents(EcgEvents.STOP_SCAN, null))

        // No case yet: the app stops the patch's sampling when it connects; the case starts it again.
        connect(patch)
        // await finishes only on a non-null value, so null while the patch still samples keeps it
        // waiting.
        await("sampling stopped") { if (patch.isSampling) null else true }
        // The active case in the MONITORING stage must be stored before START_SAMPLING; with no
        // case, the app would stop sampling again.
        SharedPrefs.put(AppKeys.ACTIVE_CASE, Gson().fromJson("""{"caseNumber":"C-1","stage":"MONITORING"}""",
            CaseInititaliseResponse::class.java))
        RxBus.publish(EcgEvents(EcgEvents.START_SAMPLING, found))
        // An EcgResponseEvents with eventId 7 is taken as the sampling-started answer.
        await("sampling started") { events.filterIsInstance<EcgResponseEvents>().firstOrNull { it.eventId == 7 } }
        assertTrue(patch.isSampling)

        val sample = await("sample at the app") { events.filterIsInstance<EcgSampleData>().firstOrNull() }
        assertEquals(patch.address, sample.deviceID)
        // One sample's ecg array has exactly VV330Patch.ECG_RATE values.
        assertEquals(VV330Patch.ECG_RATE, (sample.extras["ecg"] as IntArray).size)
        // The SDK's chain (QRS) gives the heart rate of the patch's ECG, settling as it sees more beats.
        await("heart rate near 72 at the app") { events.filterIsInstance<EcgSampleData>().firstOrNull { (it.extras["hr"] as Int? ?: 0) in 70..74 } }
        val battery = await("battery at the app") { events.filterIsInstance<DeviceBattery>().firstOrNull() }
        // The range 1..100 also rules out a battery report of 0.
        assertTrue(battery.deviceBatteryPercent in 1..100)
    }

    @Test
    fun aPatchWithOlderFirmwareIsHandedToTheDfuServiceWithTheBundledPackage() {
        // This version is older than the bundled 3_0_0_0022 package, so the check hands the patch
        // to DFU.
        patch.setFirmwareVersion("3.0.0.0021")
        connect(patch)
        // The pairing screen asks for the firmware check once the patch's battery suffices.
        RxBus.publish(EcgEvents(EcgEvents.FW_START, EcgDevice(patch.address, patch.name, -58, HashMap())))
        // nextStartedService removes each intent it returns, so services started before the DFU
        // one are used up here.
        val dfu = await("DFU hand-off") { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == DfuService::class.java.name } }
        // The package handed on is the app's copy of its bundled one.
        val bundled = app.assets.open("vv3xx_fw_v3_0_0_0022_app.zip").use { it.readBytes() }
        // The file at EXTRA_FILE_PATH must match the asset byte for byte; a missing path fails
        // through !!.
        assertTrue(bundled.contentEquals(java.io.File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).readBytes()))
    }

    /** An event whose handler throws (a patch status check with no device) leaves the manager listening. */
    @Test
    fun anEventWhoseHandlerThrowsDoesNotStopTheManager() {
        // The null device makes the handler throw. The connect after it succeeds only if the
        // manager's subscription survived.
        RxBus.publish(EcgEvents(EcgEvents.CHECK_PATCH_STATUS, null))
        connect(patch)
    }

    @Test
    fun aCommandThePatchRejectsReachesTheCallerAsAnError() {
        // No active case: the app stops the patch's sampling when it connects.
        connect(patch)
        await("sampling stopped") { if (patch.isSampling) null else true }

        val errors = CopyOnWriteArrayList<Int>()
        // This goes straight through VitalClient, past the manager, while sampling is already
        // stopped.
        val stop = CommandRequest.Builder().setType(1010).setTimeout(3000).build()
        VitalClient.getInstance().execute(SdkDevice(patch.address, patch.name, -58), stop, object : Callback {
            override fun onError(code: Int, msg: String?) { errors += code }
        })
        // The first error code given to onError must be 4018.
        assertEquals(4018, await("error") { errors.firstOrNull() })
    }
}
