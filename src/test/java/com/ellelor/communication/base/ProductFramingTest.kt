package com.ellelor.communication.base

import com.ellelor.communication.base.ble.BleUnPackageData
import com.ellelor.communication.base.comm.BaseComm
import com.ellelor.communication.base.comm.NewDataCallback
import com.ellelor.communication.base.packet.BleDataPackager
import com.ellelor.communication.base.protocol.BaseCommProtocol
import com.ellelor.communication.base.protocol.BleCommProtocol
import com.ellelor.communication.base.protocol.ECGUSBCommProtocol
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The product protocol's frames: head, length, checksum, and replies cut back into commands. */
@RunWith(RobolectricTestRunner::class)
class ProductFramingTest {

    /**
     * Keeps each frame handed to the transport instead of sending it.
     */
    private class RecordingComm : BaseComm {
        val sent = mutableListOf<ByteArray>()
        override fun sendData(mac: String?, data: ByteArray) { sent.add(data) }
        override fun addCommNotify(mac: String?, protocol: BaseCommProtocol?) {}
        override fun addCommNotify(protocol: BaseCommProtocol?) {}
        override fun removeCommNotify(mac: String?) {}
        override fun disconnect(mac: String?) {}
        override fun disconnect() {}
    }

    private class Received : NewDataCallback {
        val commands = mutableListOf<Pair<Int, List<Byte>>>()
        override fun haveNewData(command: Int, length: Int, data: ByteArray) { commands.add(command to data.toList()) }
        override fun haveNewDataUuid(uuid: String?, data: ByteArray?) {}
    }

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun bleStreamFrameCarriesLengthSequenceAndChecksumAndRepliesAreCheckedBeforeDelivery() {
        val comm = RecordingComm()
        val received = Received()
        val packager = BleDataPackager(null, comm, "AABBCCDDEEFF", 0xA1.toByte(), received)
        try {
            // battery request of a BP monitor: device type 0xA1, command 0x20
            packager.packageData("AABBCCDDEEFF", bytes(0xA1, 0x20))
            // B0, payload + 2, 0x00, sequence 1, payload, low byte of 00+01+A1+20
            assertArrayEquals(bytes(0xB0, 0x04, 0x00, 0x01, 0xA1, 0x20, 0xC2), comm.sent.single())

            // reply A0 frame: 0x20 with one byte of data (checksum 00+02+A1+20+55 = 0x118 -> 0x18)
            packager.unPackageData(bytes(0xA0, 0x05, 0x00, 0x02, 0xA1, 0x20, 0x55, 0x18))
            // Only the command and its data reach the callback; head, length, sequence, device
            // type and checksum are stripped.
            assertEquals(listOf(0x20 to listOf(0x55.toByte())), received.commands)

            // a frame whose checksum is wrong is dropped
            packager.unPackageData(bytes(0xA0, 0x05, 0x00, 0x04, 0xA1, 0x21, 0x55, 0x19))
            assertEquals(1, received.commands.size)
        } finally {
            // Destroyed in finally so the packager is released even when an assertion fails.
            packager.destroy()
        }
    }

    @Test
    fun longCommandIsSplitIntoNumberedFramesThatTheFrameUnpackerJoinsAgain() {
        val comm = RecordingComm()
        val protocol = BleCommProtocol(null, comm, "AABBCCDDEEFF", 0xA1.toByte(), Received())
        val payload = ByteArray(40) { (it + 1).toByte() }
        payload[0] = 0xA1.toByte()
        payload[1] = 0x46
        protocol.packageData("AABBCCDDEEFF", payload)
        // frames go out one at a time, each after the transport confirms the last
        repeat(2) { protocol.packageDataFinish() }
        assertEquals(3, comm.sent.size)
        // Byte 2 counts down to 0x20 on the last frame; byte 3 rises by 2 per frame.
        assertEquals(listOf(0x22, 0x21, 0x20), comm.sent.map { it[2].toInt() and 0xFF })
        assertEquals(listOf(1, 3, 5), comm.sent.map { it[3].toInt() and 0xFF })
        for (frame in comm.sent) {
            // The length counts all bytes but head, length byte and checksum.
            assertEquals(frame.size - 3, frame[1].toInt() and 0xFF)
            // Checksum: low byte of the sum from byte 2 up to the checksum.
            assertEquals(frame.drop(2).dropLast(1).sumOf { it.toInt() }.toByte(), frame.last())
        }

        // the device side's unpacker puts the payload back together under its command
        val received = Received()
        val unpacker = BleUnPackageData()
        unpacker.addBleCommCallback(received)
        comm.sent.forEach { unpacker.unPackageData(it) }
        assertEquals(0x46, received.commands.single().first)
        // The device type and command bytes are not part of the delivered data.
        assertEquals(payload.drop(2), received.commands.single().second)
    }

    @Test
    fun usbEcgFrameAndReplyFollowTheirLengthAndChecksumRules() {
        val comm = RecordingComm()
        val received = Received()
        val protocol = ECGUSBCommProtocol(comm, received)
        protocol.packageData(bytes(0x01, 0x02, 0x03))
        // Length 3 + 2 = 5; checksum 00+01+01+02+03 = 0x07.
        assertArrayEquals(bytes(0xB0, 0x05, 0x00, 0x01, 0x01, 0x02, 0x03, 0x07), comm.sent.single())

        // Checksum 00+02+A1+21+0A+0B = 0xD9.
        protocol.unPackageData(bytes(0xA0, 0x06, 0x00, 0x02, 0xA1, 0x21, 0x0A, 0x0B, 0xD9))
        assertEquals(listOf(0x21 to listOf<Byte>(0x0A, 0x0B)), received.commands)
        // wrong checksum, or a length byte that does not match, delivers nothing
        protocol.unPackageData(bytes(0xA0, 0x06, 0x00, 0x04, 0xA1, 0x22, 0x0A, 0x0B, 0xD9))
        // Checksum 0xDE is right, but length 7 does not fit a 9-byte frame (9 - 3 = 6).
        protocol.unPackageData(bytes(0xA0, 0x07, 0x00, 0x06, 0xA1, 0x22, 0x0A, 0x0B, 0xDE))
        assertEquals(1, received.commands.size)
    }
}
