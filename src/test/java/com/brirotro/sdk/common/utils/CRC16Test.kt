package com.brirotro.sdk.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class CRC16Test {
    @Test
    fun computesCcittFalseOverTheConcatenatedPayloads() {
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for "123456789".
        assertEquals(0x29B1, CRC16.crc16("123456789".toByteArray()))
        // Empty input gives back the initial value, 0xFFFF.
        assertEquals(0xFFFF, CRC16.crc16(ByteArray(0)))
        // A lost or reordered frame changes the CRC, so the block is not taken as finished.
        val payload = byteArrayOf(0x01, 0x02, 0x03, 0x04)
        // Two swapped bytes give a different CRC.
        assertNotEquals(CRC16.crc16(payload), CRC16.crc16(byteArrayOf(0x01, 0x03, 0x02, 0x04)))
        // A missing last byte gives a different CRC.
        assertNotEquals(CRC16.crc16(payload), CRC16.crc16(byteArrayOf(0x01, 0x02, 0x03)))
    }
}
