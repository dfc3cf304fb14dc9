/*
 * Tests VitalClient's teardown, OTA cancel and granted info against a simulated patch. Each test
 * builds its own patch, and connectPatch brings it to ready through a real scan and connect.
 * tearDown always destroys the client and shuts the patch down, because the SDK's singletons
 * outlive the test's application.
 */
package com.brirotro.sdk

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brirotro.sdk.SdkBleHost.await
import com.brirotro.sdk.ble.BluetoothConnectListener
import com.brirotro.sdk.ble.BluetoothScanListener
import com.brirotro.sdk.ble.dfu.DfuService
import com.brirotro.sdk.ble.ota.OTAListener
import com.brirotro.sdk.common.ble.connect.BleConnectOptions
import com.brirotro.sdk.common.ble.scan.ScanOptions
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.repository.model.EventData
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubpatch.VV330Patch
import java.io.File

/** VitalClient's own jobs: teardown, OTA cancel and the grants, against the stand-in patch (stubs/patch). */
@RunWith(RobolectricTestRunner::class)
class VitalClientTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets the next count. Both uses in
     * this expression read the same n, giving matching address and name suffixes.
     */
    private val patch = VV330Patch("C0:DE:33:00:01:0${++count}", "SA33001${count}")

    companion object {
        private var count = 0
    }

    @After
    fun tearDown() {
        SdkBleHost.stop()
        patch.shutdown()
    }

    /**
     * The patch counts as connected while Android's GATT connected-device list contains its
     * address.
     */
    private fun connected() = app.getSystemService(BluetoothManager::class.java)!!
        .getConnectedDevices(BluetoothProfile.GATT).any { it.address == patch.address }

    /**
     * It starts the SDK, advertises, and scans until the listener reports this patch's address. It
     * then stops the scan, connects, and waits for onDeviceReady. It returns the scanned Device so
     * tests use it exactly as a caller would.
     */
    private fun connectPatch(): Device {
        SdkBleHost.start()
        // The Device the scan reports, as a caller gets it.
        patch.advertise()
        var found: Device? = null
        VitalClient.getInstance().startScan(ScanOptions.Builder().build(), BluetoothScanListener { if (it.id == patch.address) found = it })
        // found is written by the scan listener; await runs the main looper until that callback
        // sets it.
        val device = await("patch found") { found }
        VitalClient.getInstance().stopScan()
        var ready = false
        VitalClient.getInstance().connect(device, BleConnectOptions.Builder().build(), object : BluetoothConnectListener {
            override fun onDeviceReady(device: Device) { ready = true }
        })
        // takeIf turns false into null, so await keeps polling until ready is true.
        await("patch ready") { ready.takeIf { it } }
        return device
    }

    @Test
    fun destroyDisconnectsThePatch() {
        connectPatch()
        VitalClient.getInstance().destroy()
        // The patch is considered disconnected only once it leaves the GATT connected list; the
        // probe returns null until then.
        await("patch disconnected") { (!connected()).takeIf { it } }
        // The disconnect that the teardown causes reaches the connection's listener on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cancelOtaEndsTheRunningUpdateWithOnCancel() {
        val device = connectPatch()
        // The file's contents are never checked, because the update is cancelled after the
        // hand-off.
        val firmware = File(app.filesDir, "VV330_FW_v3.0.1.0001.zip").apply { writeBytes(ByteArray(64)) }
        var cancelled: String? = null
        VitalClient.getInstance().startOTA(device, firmware, object : OTAListener {
            override fun onCancel(device: Device, msg: String) { cancelled = msg }
        })
        // This drains the started-service queue until the DfuService intent appears, which shows
        // startOTA handed the update off.
        await("DFU hand-off") { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == DfuService::class.java.name } }
        // The DFU service (not run here) answers an abort with its aborted progress, as DfuBaseService does.
        val broadcasts = LocalBroadcastManager.getInstance(app)
        // The receiver must be registered before cancelOTA so the abort request gets its
        // aborted-progress reply. That reply is what makes VitalClient call onCancel with "dfu
        // aborted".
        broadcasts.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra(DfuBaseService.EXTRA_ACTION, 0) == DfuBaseService.ACTION_ABORT) {
                    broadcasts.sendBroadcast(Intent(DfuBaseService.BROADCAST_PROGRESS)
                        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, patch.address)
                        .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_ABORTED))
                }
            }
        }, IntentFilter(DfuBaseService.BROADCAST_ACTION))

        VitalClient.getInstance().cancelOTA()
        assertEquals("dfu aborted", await("onCancel") { cancelled })
    }

    @Test
    fun grantedNetworkAndLocationInfoGoIntoEventRecords() {
        // Both grants are turned on at build time; without them the event fields below are not
        // expected to be filled.
        SdkBleHost.start(VitalClient.Builder().grantNetworkInfo(true).grantLocationInfo(true))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89; time = System.currentTimeMillis() })
        // The event is created after the location is simulated, so it can pick up that fix.
        val event = EventData("EcgRaw", patch.name, null, System.currentTimeMillis())
        // The cast to Double? makes assertEquals compare objects against the nullable latitude.
        assertEquals(52.37 as Double?, event.latitude)
        assertNotEquals("", event.networkType)
    }
}
