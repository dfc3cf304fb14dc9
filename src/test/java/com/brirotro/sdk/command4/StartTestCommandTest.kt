/*
 * Builds a command through SensorCommandFactory from a request of type 2033 that carries a test
 * mode, and checks that the mode reaches the outgoing bytes.
 */
package com.brirotro.sdk.command4

import com.brirotro.sdk.Callback
import com.brirotro.sdk.CommandRequest
import com.brirotro.sdk.factory.SensorCommandFactory
import com.brirotro.sdk.model.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The patch's start-test request, as the SDK's command factory builds it from a caller's request. */
@RunWith(RobolectricTestRunner::class)
class StartTestCommandTest {

    @Test
    fun theCallersTestModeIsSent() {
        val request = CommandRequest.Builder().setType(2033).addParam(StartTestCommand.testModeKey, 1).build()
        val command = SensorCommandFactory().createCommand(Device("AA:BB:CC:DD:EE:01", "ECGRec_A1", -60), request, object : Callback {})
        // The mode set as 1 in the request must come out unchanged at index 3 of the command's
        // request data.
        assertEquals(1, command.requestData[3].toInt())
    }
}
