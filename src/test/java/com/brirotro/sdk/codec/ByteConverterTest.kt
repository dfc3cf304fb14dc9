/*
 * Checks that two bytes join high byte first into signed 16-bit values, so 0x01, 0x02 gives 1 ×
 * 256 + 2 = 258, and that a single byte above 0x7F reads as negative.
 */
package com.brirotro.sdk.codec

import com.brirotro.sdk.utils.BleParserUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class ByteConverterTest {
    @Test
    fun samplesAreSignedHighByteFirst() {
        assertEquals(258, ByteConverter.combineBytes(0x01, 0x02))
        assertEquals(-2, ByteConverter.toEcgValue(0xFF.toByte(), 0xFE.toByte()))
        assertEquals(-32768, ByteConverter.bytes2Int(0x80.toByte(), 0x00))
        assertEquals(-1, BleParserUtils.checkOneByteValue(0xFF))
        assertEquals(127, BleParserUtils.checkOneByteValue(0x7F))
    }
}
