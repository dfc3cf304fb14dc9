/*
 * Checks that base 0 takes the radix from the prefix, as C does: 0x gives 16 and a leading 0 gives
 * 8 (017 is 15). A bare 0x reads as 0.
 */
package com.brirotro.sdk.util4

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HexParserTest {
    @Test
    fun baseZeroInfersTheRadixLikeC() {
        assertEquals(31L, HexParser.parseLong("0x1F", 0))
        assertEquals(15L, HexParser.parseLong("017", 0))
        assertEquals(0L, HexParser.parseLong("0x", 0))
        assertEquals(255L, HexParser.parseLong("0xff", 16))
    }
}
