/*
 * Builds Hs2sInsSet on a BaseComm that does nothing and feeds it battery replies straight through
 * haveNewData. The callback parses each JSON message's battery field and records it with the
 * action, so one list shows both what was reported and under which action.
 */
package com.ellelor.communication.ins

import com.ellelor.communication.base.comm.BaseComm
import com.ellelor.communication.base.protocol.BaseCommProtocol
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The HS2S scale's battery reply (command 17) read into a level; a level outside 1..100 reads as full. */
@RunWith(RobolectricTestRunner::class)
class ScaleBatteryTest {

    /**
     * Every method is empty, so Hs2sInsSet can be built without any connection; the test reaches
     * it only through haveNewData.
     */
    private class Comm : BaseComm {
        override fun sendData(mac: String?, data: ByteArray?) {}
        override fun addCommNotify(mac: String?, protocol: BaseCommProtocol?) {}
        override fun addCommNotify(protocol: BaseCommProtocol?) {}
        override fun removeCommNotify(mac: String?) {}
        override fun disconnect(mac: String?) {}
        override fun disconnect() {}
    }

    @Test
    fun batteryReplyGivesLevelAndOutOfRangeReadsFull() {
        val levels = mutableListOf<Pair<String, Int>>()
        val callback = object : InsCallback {
            override fun onNotify(mac: String?, deviceType: String?, action: String, message: String) {
                levels.add(action to JSONObject(message).getInt("battery"))
            }
            override fun onActionRequested(action: String?) {}
        }
        val insSet = Hs2sInsSet("", Comm(), RuntimeEnvironment.getApplication(), "AABBCCDDEEFF", "HS2S", null, callback)
        // 55 lies inside 1..100 and is expected back as is. 0xC8 is 200 unsigned or -56 signed, so
        // it falls outside 1..100 either way; it and 0 are both expected to come back as 100.
        insSet.haveNewData(17, 0, byteArrayOf(55))
        insSet.haveNewData(17, 0, byteArrayOf(0))
        insSet.haveNewData(17, 0, byteArrayOf(0xC8.toByte()))
        assertEquals(listOf("battery_hs" to 55, "battery_hs" to 100, "battery_hs" to 100), levels)
    }
}
