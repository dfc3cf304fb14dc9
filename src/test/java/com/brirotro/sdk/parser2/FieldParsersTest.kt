/*
 * Each packet field is decoded by a parser looked up by key in a ParserRegistry. The fields
 * checked here are seconds, a millisecond remainder, flag bits, unsigned short arrays, byte
 * arrays, accelerometer samples and CRC-16 values, and an unregistered key gives null.
 */
package com.brirotro.sdk.parser2

import com.brirotro.sdk.model.Motion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FieldParsersTest {
    private val registry = ParserRegistry().apply {
        register(ExtraDataKey.secondsKey, TimeParser())
        register(ExtraDataKey.millisKey, RemainderParser())
        register("leadOn", BitOneFlagParser())
        register("activity", BitTwoFlagParser())
        register("rri", UnsignedShortArrayParser())
        register("rwl", RwlParser())
        register(ExtraDataKey.crc16FwKey, UnsignedShortParser())
        register(ExtraDataKey.crc16BytesKey, Crc16Parser())
    }

    /**
     * Takes Ints so that values above 0x7F can be written as they appear; toByte keeps their low
     * eight bits.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun headerFieldsOfAPacketDecodeToTimeFlagsAndRri() {
        // Four bytes read most significant first give 0x5F5E1000, which is 1,600,000,000, as a
        // Long.
        assertEquals(0x5F5E1000L, registry.parse(ExtraDataKey.secondsKey, bytes(0x5F, 0x5E, 0x10, 0x00)))
        // The sample counter 0x04D2 = 1234 gives 234 ms.
        assertEquals(234, registry.parse(ExtraDataKey.millisKey, bytes(0x04, 0xD2)))
        assertEquals(true, registry.parse("leadOn", bytes(0x01)))
        // The leadOn parser reads bit 0 and the activity parser reads bit 1, so 0x01 sets only the
        // first and 0x02 sets only the second.
        assertEquals(false, registry.parse("activity", bytes(0x01)))
        assertEquals(true, registry.parse("activity", bytes(0x02)))
        // Each pair of bytes is read high byte first and unsigned, so 0x0320 = 800 and 0xFFFF
        // stays 65535 rather than -1.
        assertArrayEquals(intArrayOf(800, 0xFFFF), registry.parse("rri", bytes(0x03, 0x20, 0xFF, 0xFF)) as IntArray)
        assertArrayEquals(intArrayOf(12, -1, 254), registry.parse("rwl", bytes(12, 0xFF, 0xFE)) as IntArray)
        assertNull(registry.parse("unregistered", bytes(1)))
    }

    @Test
    fun accelerometerSamplesAreSignedBytesOr14BitValues() {
        // Each sample is three signed bytes, one per axis: 0xFF is -1, 0x80 is -128 and 0x7F is
        // 127. Six bytes therefore give two samples.
        val three = Motion3BytesParser().parse(bytes(0x01, 0xFF, 0x80, 0x7F, 0x00, 0x02)) as Array<Motion>
        assertEquals(2, three.size)
        assertEquals(listOf(1, -1, -128), listOf(three[0].x, three[0].y, three[0].z))
        assertEquals(listOf(127, 0, 2), listOf(three[1].x, three[1].y, three[1].z))

        // Each axis takes two bytes, high first, and the low 14 bits are read as signed: 0x1FFF =
        // 8191, 0x2000 = -8192 and 0x3FFF = -1.
        val six = Motion6BytesParser().parse(bytes(0x1F, 0xFF, 0x20, 0x00, 0x3F, 0xFF)) as Array<Motion>
        assertEquals(listOf(8191, -8192, -1), listOf(six[0].x, six[0].y, six[0].z))
    }

    @Test
    fun packetCrcMatchesTheDeviceValueOnlyForUncorruptedBytes() {
        val covered = "123456789".toByteArray()
        // 0x29B1 is the well-known CRC-16/CCITT-FALSE check value of the ASCII digits 123456789,
        // so it plays the part of the value the device sent for those bytes.
        val deviceCrc = registry.parse(ExtraDataKey.crc16FwKey, bytes(0x29, 0xB1))
        assertEquals(deviceCrc, registry.parse(ExtraDataKey.crc16BytesKey, covered))
        // Raising one covered byte from '5' to '6' must change the computed CRC.
        covered[4] = (covered[4] + 1).toByte()
        assertNotEquals(deviceCrc, registry.parse(ExtraDataKey.crc16BytesKey, covered))
    }
}
