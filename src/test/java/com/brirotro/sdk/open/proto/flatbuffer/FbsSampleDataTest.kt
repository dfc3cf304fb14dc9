/*
 * Serializes two samples into one FlatBuffers byte array and reads them back. It checks that the
 * ids, the time and each kind of value (Int, Boolean, IntArray and an array of Motion) keep both
 * type and content. A sample that has only an id must read back with no values.
 */
package com.brirotro.sdk.open.proto.flatbuffer

import com.brirotro.sdk.model.Motion
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.model.common.DataType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class FbsSampleDataTest {

    @Test
    fun samplesSurviveTheFlatBuffersArrayBytes() {
        val sample = SampleData().apply {
            deviceID = "patch-1"
            deviceSN = "SN01"
            setTime(1_600_000_000_123L)
            putData(DataType.DataKey.hr, 72)
            putData(DataType.DataKey.leadOn, false)
            putData(DataType.DataKey.ecg, intArrayOf(-5, 0, 1024))
            putData(DataType.DataKey.acc, arrayOf(Motion(1, -2, 300), Motion(-8192, 0, 7)))
            // accOffset is stored apart from acc, yet it comes back as the offset of acc's first
            // Motion.
            putData(DataType.DataKey.accOffset, intArrayOf(3))
        }
        // The second sample sets nothing but its device id, so it shows how unset fields read
        // back.
        val bytes = V2_FBS_SampleDataUtils.serializeSampleDataArray(arrayOf(sample, SampleData().apply { deviceID = "patch-2" }))

        val back = V2_FBS_SampleDataUtils.deserializeSampleDataArray(bytes)
        assertEquals(2, back.size)
        val first = back[0]
        assertEquals("patch-1", first.deviceID)
        assertEquals("SN01", first.deviceSN)
        assertEquals(1_600_000_000_123L, first.time)
        assertEquals(72, first.getData<Any?>(DataType.DataKey.hr))
        // A wrapped false is kept, not dropped as a default.
        assertEquals(false, first.getData<Any?>(DataType.DataKey.leadOn))
        assertArrayEquals(intArrayOf(-5, 0, 1024), first.getData<Any?>(DataType.DataKey.ecg) as IntArray)
        // The value comes back untyped and is cast unchecked to the Motion array that was written.
        val acc = first.getData<Any?>(DataType.DataKey.acc) as Array<Motion>
        // Negative values and values as large as -8192 must survive on every axis of both Motions.
        assertEquals(listOf(1, -2, 300, -8192, 0, 7), acc.flatMap { listOf(it.x, it.y, it.z) })
        assertEquals(3, acc[0].offset)
        // Values never written read back as missing.
        assertEquals("patch-2", back[1].deviceID)
        assertNull(back[1].getData<Any?>(DataType.DataKey.hr))
        assertFalse(back[1].hasData(DataType.DataKey.acc))
    }
}
