package com.ellelor.communication.control

import com.ellelor.communication.RecordingLink
import com.ellelor.communication.ins.InsCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A BP5S monitor's commands, asked through Bp5sControl, as they go out in a frame. */
@RunWith(RobolectricTestRunner::class)
class BloodPressureCommandsTest {

    @Test
    fun theBatteryRequestCarriesTheMonitorsTypeAndItsCommandByte() {
        val link = RecordingLink()
        val callback = object : InsCallback {
            override fun onNotify(mac: String?, deviceType: String?, action: String, message: String) {}
            override fun onActionRequested(action: String?) {}
        }
        Bp5sControl(RuntimeEnvironment.getApplication(), link, "", "AABBCCDDEEFF", "BP5S", null, callback).getBattery()
        // header, length, no split, sequence, then the type and the command
        assertEquals(listOf(0xA1, 0x20), link.sent.single().slice(4..5).map { it.toInt() and 0xFF })
    }
}
