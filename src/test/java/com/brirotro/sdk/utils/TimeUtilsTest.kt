/*
 * Checks that device time is four bytes of unsigned seconds, high byte first, in both directions,
 * and that a six-byte stamp adds milliseconds.
 */
package com.brirotro.sdk.utils

import com.brirotro.sdk.codec.ByteConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUtilsTest {
    @Test
    fun deviceTimeIsUnsignedSecondsMostSignificantByteFirst() {
        val bytes = byteArrayOf(0x65, 0x53, 0xF1.toByte(), 0x00)
        // 0x6553F100 = 1,700,000,000 seconds.
        assertEquals(1_700_000_000L, TimeUtils.bytes2Time(bytes[0], bytes[1], bytes[2], bytes[3]))
        assertArrayEquals(bytes, TimeUtils.time2Bytes(1_700_000_000))
        val ff = 0xFF.toByte()
        // All ones read as 4,294,967,295 rather than -1, so the seconds are unsigned.
        assertEquals(0xFFFFFFFFL, TimeUtils.bytes2Time(ff, ff, ff, ff))
        // Seconds plus a millisecond offset of which only the part below one second counts.
        val stamp = byteArrayOf(0x65, 0x53, 0xF1.toByte(), 0x00, 0x04, 0xD2.toByte())
        // 0x04D2 = 1234 ms, of which only 234 is added.
        assertEquals(1_700_000_000_234L, ByteConverter.parseDate(stamp).time)
    }
}
