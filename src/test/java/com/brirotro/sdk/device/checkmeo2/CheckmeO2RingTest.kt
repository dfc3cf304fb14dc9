/*
 * Connects to the ring object through VitalClient over the SDK's BLE host and runs commands on it.
 * Each command blocks until its callback has answered. The host is started before each test and
 * stopped after it, and the ring is shut down after the host.
 */
package com.brirotro.sdk.device.checkmeo2

import com.brirotro.sdk.Callback
import com.brirotro.sdk.CommandRequest
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.SdkBleHost.await
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.ble.BluetoothConnectListener
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants.DataKeys
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants.DeviceInfoKeys
import com.brirotro.sdk.command.checkmeo2.base.CommandType
import com.brirotro.sdk.common.ble.connect.BleConnectOptions
import com.brirotro.sdk.model.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubpatch.CheckmeO2Ring

/** A Checkme O2 ring (the stand-in ring, stubs/patch) connected through VitalClient: its answers reach the caller. */
@RunWith(RobolectricTestRunner::class)
class CheckmeO2RingTest {
    private val ring = CheckmeO2Ring("C0:DE:02:00:00:01", "2B0117")

    /**
     * The host runs only for the span of one test, started here and stopped in tearDown.
     */
    @Before
    fun setUp() = SdkBleHost.start()

    @After
    fun tearDown() {
        SdkBleHost.stop()
        ring.shutdown()
    }

    /**
     * Sends one command with a 3000 ms timeout and waits in await. The block throws an
     * AssertionError carrying code and message once onError has run, and otherwise yields result,
     * which stays null until onComplete sets it.
     */
    private fun execute(device: Device, type: Int): Map<String, Any?> {
        var result: Map<String, Any?>? = null
        var error: String? = null
        VitalClient.getInstance().execute(device, CommandRequest.Builder().setType(type).setTimeout(3000).build(), object : Callback {
            override fun onComplete(data: Map<String, Any>?) { result = data }
            override fun onError(code: Int, msg: String?) { error = "$code $msg" }
        })
        await("answer to $type") { error?.let { throw AssertionError(it) } ?: result }
        return result!!
    }

    @Test
    fun theRingsDeviceInfoAndRealTimeDataReachTheCaller() {
        val device = Device(ring.address, ring.name, -61)
        var ready = false
        VitalClient.getInstance().connect(device, BleConnectOptions.Builder().build(), object : BluetoothConnectListener {
            override fun onDeviceReady(device: Device) { ready = true }
        })
        // takeIf yields null while ready is false and yields true once onDeviceReady has run.
        await("ring ready") { ready.takeIf { it } }

        // The device-info answer must carry the serial number the ring object was constructed
        // with.
        assertEquals("2B0117", execute(device, CommandType.getDeviceInfo.toInt())[DeviceInfoKeys.SN])
        // 23: real-time data (CheckMeo2CommandFactory); read twice, the second after the first has freed the queue
        repeat(2) {
            val data = execute(device, 23)
            // The assertion message is the reading itself, so a failure shows the value that fell
            // outside the range. The cast to Int throws if the key is missing.
            assertTrue("${data[DataKeys.spo2]}", data[DataKeys.spo2] as Int in 96..98)
            assertTrue("${data[DataKeys.pr]}", data[DataKeys.pr] as Int in 66..78)
        }
    }
}
