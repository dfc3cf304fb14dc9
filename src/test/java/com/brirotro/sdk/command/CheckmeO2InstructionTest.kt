/*
 * Builds the file-end command with an empty request and a callback that overrides nothing, then
 * compares its requestData byte for byte, with no connection involved.
 */
package com.brirotro.sdk.command

import com.brirotro.sdk.Callback
import com.brirotro.sdk.CommandRequest
import com.brirotro.sdk.command.checkmeo2.command.GetFileEnd
import com.brirotro.sdk.model.Device
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Checkme O2 instruction: header, command and its complement, package number, length, then the frame's CRC-8. */
@RunWith(RobolectricTestRunner::class)
class CheckmeO2InstructionTest {
    @Test
    fun fileEndInstructionEndsWithTheCrc8OfItsBytes() {
        val command = GetFileEnd(Device("AA:BB:CC:DD:EE:FF", "O2", 0), CommandRequest.Builder().build(), object : Callback {})
        // 0xFA is the bitwise complement of the command 0x05, since 0x05 + 0xFA = 0xFF. The four
        // zero bytes are the package number and the length.
        val expected = intArrayOf(0xAA, 0x05, 0xFA, 0x00, 0x00, 0x00, 0x00, 0x21).map { it.toByte() }.toByteArray()
        assertArrayEquals(expected, command.requestData)
    }
}
