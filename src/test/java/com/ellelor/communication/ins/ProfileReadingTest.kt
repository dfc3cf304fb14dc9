/*
 * Pushes raw characteristic values into NT13BInsSet, PoInsSet and HsInsSet through haveNewDataUuid
 * and checks the JSON each one reports. Results keeps every action and message pair, so a test can
 * count reports as well as read them, and a frame too short for its value must add nothing. Values
 * are little-endian; the SIG FLOAT (24-bit mantissa, 8-bit exponent) and SFLOAT (12-bit mantissa,
 * 4-bit exponent) forms decode as mantissa x 10^exponent.
 */
package com.ellelor.communication.ins

import com.ellelor.communication.RecordingLink
import com.ellelor.communication.base.comm.BaseComm
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Thermometer and oximeter notifications (Bluetooth SIG FLOAT/SFLOAT values) read into readings. */
@RunWith(RobolectricTestRunner::class)
class ProfileReadingTest {

    private class Results : InsCallback {
        val notes = mutableListOf<Pair<String, JSONObject>>()
        override fun onNotify(mac: String?, deviceType: String?, action: String, message: String) {
            notes.add(action to JSONObject(message))
        }
        override fun onActionRequested(action: String?) {}
    }

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun thermometerMeasurementGivesTemperatureUnitAndType() {
        val link = RecordingLink()
        val results = Results()
        val insSet = NT13BInsSet(null, link, link, "", "AABBCCDDEEFF", "NT13B", results, null)
        insSet.getMeasurement()
        // Only the subscribed uuid is checked here, not whether it uses indication.
        assertEquals(listOf("00002a1c-0000-1000-8000-00805f9b34fb"), link.subscribed.map { it.first })

        // flags 0x04 (Celsius, no time stamp, type follows), FLOAT 366 x 10^-1, type 2
        insSet.haveNewDataUuid("00002a1c-0000-1000-8000-00805f9b34fb", bytes(0x04, 0x6E, 0x01, 0x00, 0xFF, 0x02))
        // too short to hold a FLOAT: nothing is reported
        insSet.haveNewDataUuid("00002a1c-0000-1000-8000-00805f9b34fb", bytes(0x04, 0x6E, 0x01))

        // 6E 01 00 is mantissa 0x00016E = 366 and FF is exponent -1, giving 36.6; single()
        // confirms that the 3-byte frame gave nothing.
        val (action, json) = results.notes.single()
        assertEquals("action_measurement_result", action)
        assertEquals(36.6, json.getDouble("result"), 1e-4)
        assertEquals(0, json.getInt("unit_flag"))
        assertEquals(0, json.getInt("ts_flag"))
        assertEquals(2, json.getInt("thermometer_type"))
    }

    @Test
    fun oximeterSpotCheckGivesSpo2AndPulseRate() {
        val link = RecordingLink()
        val results = Results()
        // getMeasurement is never called here; haveNewDataUuid alone is enough to parse a frame.
        val insSet = PoInsSet(null, link, link, "", "AABBCCDDEEFF", "PO", results, null)
        // flags 0, SpO2 SFLOAT 98, pulse SFLOAT 0xF2D0 = 720 x 10^-1
        insSet.haveNewDataUuid("00002a5e-0000-1000-8000-00805f9b34fb", bytes(0x00, 0x62, 0x00, 0xD0, 0xF2))
        val (action, json) = results.notes.single()
        assertEquals("spot_check_cpo", action)
        assertEquals(98.0, json.getDouble("cpo_spo2_data"), 1e-4)
        // D0 F2 reads as 0xF2D0, whose top nibble F is exponent -1 and whose mantissa 0x2D0 = 720,
        // giving 72.0; 62 00 is SpO2 98 with exponent 0.
        assertEquals(72.0, json.getDouble("cpo_pr_data"), 1e-4)
        assertTrue(json.getInt("cpo_timestamp_flag") == 0)
    }

    @Test
    fun weightScaleMeasurementGivesWeightInItsUnit() {
        val link = RecordingLink()
        val results = Results()
        val insSet = HsInsSet(null, link, link, "", "AABBCCDDEEFF", "CHS", results, null)
        // SI: 15000 x 0.005 kg; imperial with user id 3: 16535 x 0.01 lb
        insSet.haveNewDataUuid("00002a9d-0000-1000-8000-00805f9b34fb", bytes(0x00, 0x98, 0x3A))
        // Flags 0x05 set bit 0 for pounds at 0.01 and bit 2 for a user id byte, here 03; 97 40 is
        // 0x4097 = 16535, giving 165.35.
        insSet.haveNewDataUuid("00002a9d-0000-1000-8000-00805f9b34fb", bytes(0x05, 0x97, 0x40, 0x03))
        assertEquals(listOf("com.msg.chs.measurement", "com.msg.chs.measurement"), results.notes.map { it.first })
        assertEquals("kg", results.notes[0].second.getString("unit"))
        // The SI frame has flags 0: 98 3A = 15000 x 0.005 gives 75.0 kg.
        assertEquals(75.0, results.notes[0].second.getDouble("weight"), 1e-6)
        assertEquals("lb", results.notes[1].second.getString("unit"))
        assertEquals(165.35, results.notes[1].second.getDouble("weight"), 1e-6)
        assertEquals(3, results.notes[1].second.getInt("user_id"))
    }
}
