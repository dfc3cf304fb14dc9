/*
 * Passes a device's extras map through the converter that stores it as one database column and
 * back. A BleConnectOptions value must return as that type with its retry count and timeout
 * intact, and a null column must convert to null.
 */
package com.brirotro.sdk.repository.local.database.room

import com.brirotro.sdk.common.ble.connect.BleConnectOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceMapConverterTest {
    @Test
    fun savedDeviceKeepsItsConnectOptionsThroughTheInfoColumn() {
        // DataStreamConfig casts the "options" extra of a device read back from the table.
        val options = BleConnectOptions.Builder().setConnectRetry(2).setConnectTimeout(5000).build()
        val stored = DeviceMapConverter.convertToDatabaseValue(mapOf("options" to options, "rssi" to -60))

        val read = DeviceMapConverter.convertToEntityProperty(stored)

        val readOptions = read["options"]
        assertTrue(readOptions is BleConnectOptions)
        assertEquals(2, (readOptions as BleConnectOptions).connectRetry)
        assertEquals(5000L, readOptions.connectTimeout)
        // The -60 that was stored as an Int comes back as a Long.
        assertEquals(-60L, read["rssi"])
        assertNull(DeviceMapConverter.convertToEntityProperty(null))
    }
}
