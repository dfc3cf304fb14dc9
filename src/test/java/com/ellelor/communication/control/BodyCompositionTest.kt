/*
 * Drives BsControl over a RecordingLink. Asking for a measurement subscribes to the body
 * composition characteristic by indication. Raw frames are then pushed through the protocol the
 * control registered with the link. The single JSON reading it reports is checked field by field,
 * and a frame cut short must add nothing.
 */
package com.ellelor.communication.control

import com.ellelor.communication.RecordingLink
import com.ellelor.communication.ins.InsCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A body composition scale's indication, reached through BsControl, read into a reading. */
@RunWith(RobolectricTestRunner::class)
class BodyCompositionTest {

    /**
     * Takes ints so bytes above 0x7F can be written plainly; toByte keeps the low 8 bits.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun measurementGivesFatImpedanceAndWeight() {
        val link = RecordingLink()
        val notes = mutableListOf<Pair<String, JSONObject>>()
        val callback = object : InsCallback {
            override fun onNotify(mac: String?, deviceType: String?, action: String, message: String) {
                notes.add(action to JSONObject(message))
            }
            override fun onActionRequested(action: String?) {}
        }
        val control = BsControl(null, link, link, "", "AABBCCDDEEFF", "CBS", callback, null)
        control.getMeasurement()
        // By now the control has registered its protocol with the link, which the frames below are
        // pushed through.
        assertEquals(listOf("00002a9c-0000-1000-8000-00805f9b34fb" to true), link.subscribed)

        val uuid = "00002a9c-0000-1000-8000-00805f9b34fb"
        // flags 0x0604 (SI, user id, impedance, weight): fat 215 x 0.1 %, user 2, 5000 x 0.1 ohm, 15000 x 0.005 kg
        link.protocol!!.unPackageDataUuid(uuid, bytes(0x04, 0x06, 0xD7, 0x00, 0x02, 0x88, 0x13, 0x98, 0x3A))
        // weight flagged but missing: nothing is reported
        link.protocol!!.unPackageDataUuid(uuid, bytes(0x00, 0x04, 0xD7, 0x00))

        // single() shows the truncated frame reported nothing. The first frame reads
        // little-endian: D7 00 = 215 gives 21.5 %, 88 13 = 5000 gives 500.0 ohm, and 98 3A = 15000
        // gives 75.0 kg.
        val (action, json) = notes.single()
        assertEquals("com.msg.cbs.measurement", action)
        assertEquals("kg", json.getString("unit"))
        assertEquals(21.5, json.getDouble("body_fat"), 1e-6)
        assertEquals(2, json.getInt("user_id"))
        assertEquals(500.0, json.getDouble("impedance"), 1e-6)
        assertEquals(75.0, json.getDouble("weight"), 1e-6)
        // Height is not among the flagged fields of 0x0604, so no key for it is written.
        assertFalse(json.has("height"))
    }
}
