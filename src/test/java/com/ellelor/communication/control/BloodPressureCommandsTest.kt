package com.ellelor.communication.control

import com.ellelor.communication.base.ble.BleComm
import com.ellelor.communication.base.protocol.BaseCommProtocol
import com.ellelor.communication.ins.InsCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** A BP5S monitor's commands, asked through Bp5sControl, as they go out in a frame. */
@RunWith(RobolectricTestRunner::class)
class BloodPressureCommandsTest {

    @Test
    fun theBatteryRequestCarriesTheMonitorsTypeAndItsCommandByte() {
        val sent = mutableListOf<ByteArray>()
        val link = object : BleComm {
            override fun sendData(mac: String?, data: ByteArray?) { sent.add(data!!) }
            override fun addCommNotify(mac: String?, protocol: BaseCommProtocol?) {}
            override fun addCommNotify(protocol: BaseCommProtocol?) {}
            override fun removeCommNotify(mac: String?) {}
            override fun disconnect(mac: String?) {}
            override fun disconnect() {}
            override fun getService(mac: String?, serviceUuid: String?, writeCharUuid: String?, notifyCharUuid: String,
                                    infoServiceUuid: String?, indicate: Boolean) {}
            override fun Obtain(mac: String?, serviceUuid: UUID?, charUuid: UUID?) = false
        }
        val callback = object : InsCallback {
            override fun onNotify(mac: String?, deviceType: String?, action: String, message: String) {}
            override fun onActionRequested(action: String?) {}
        }
        Bp5sControl(RuntimeEnvironment.getApplication(), link, "", "AABBCCDDEEFF", "BP5S", null, callback).getBattery()
        // header, length, no split, sequence, then the type and the command
        assertEquals(listOf(0xA1, 0x20), sent.single().slice(4..5).map { it.toInt() and 0xFF })
    }
}
