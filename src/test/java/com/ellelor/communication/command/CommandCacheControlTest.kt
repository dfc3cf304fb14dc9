package com.ellelor.communication.command

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A device's command queue: one command at a time, released by its own reply or cleared by an error. */
@RunWith(RobolectricTestRunner::class)
class CommandCacheControlTest {

    @Test
    fun nextCommandWaitsForTheReplyOfTheOneBeforeAndAnErrorClearsTheQueue() {
        val sent = mutableListOf<String>()
        // The third argument is "error_po", the reply that later empties the whole queue.
        val cache = CommandCacheControl("AABBCCDDEEFF", "PO3", "error_po")
        cache.addCommand(listOf("battery_po", "error_po"), -1L) { sent.add("battery") }
        cache.addCommand(listOf("spot_check_cpo"), -1L) { sent.add("spot") }
        cache.addCommand(listOf("continuous_cpo"), -1L) { sent.add("continuous") }
        // Only the first command is sent on adding; the later two wait behind it.
        assertEquals(listOf("battery"), sent)

        // a reply for another command does not release the head
        cache.onNotify("AABBCCDDEEFF", "spot_check_cpo", "{}")
        assertEquals(listOf("battery"), sent)

        cache.onNotify("AABBCCDDEEFF", "battery_po", "{}")
        // The head's own reply releases it, and the next queued command goes out.
        assertEquals(listOf("battery", "spot"), sent)

        // the device error drops what is still queued
        cache.onNotify("AABBCCDDEEFF", "error_po", "{}")
        assertEquals(0, cache.commandQueue.size)
        // With the queue empty, a late reply has nothing to send.
        cache.onNotify("AABBCCDDEEFF", "spot_check_cpo", "{}")
        assertEquals(listOf("battery", "spot"), sent)
    }
}
