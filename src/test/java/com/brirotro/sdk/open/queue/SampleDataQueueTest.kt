package com.brirotro.sdk.open.queue

import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.model.common.DataType
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The data handlers' sample queues (on the big-queue replacement) keep what is not yet sent across a restart, oldest first. */
class SampleDataQueueTest {

    @get:Rule
    val dir = TemporaryFolder()

    private fun open() = FBS_SampleDataQueue(dir.root.path, "RTS_AlgorithmDataQueue")

    private fun sample(time: Long) = SampleData().apply {
        deviceID = "patch-1"
        setTime(time)
        putData(DataType.DataKey.ecg, intArrayOf(time.toInt(), -1))
    }

    @Test
    fun queuedSamplesSurviveReopeningInOrder() {
        val queue = open()
        queue.add(sample(1), sample(2), sample(3))
        assertEquals(1L, queue.remove(true).time)
        queue.close()

        val reopened = open()
        assertEquals(2L, reopened.size())
        assertEquals(3L, reopened.getLatest().time)
        assertEquals(listOf(2L, 3L), reopened.remove(2, true).map { it.time })
        assertTrue(reopened.isEmpty())
    }

    @Test
    fun aQueueWhoseFilesCannotBeOpenedFailsWithTheCause() {
        // A plain file where the queue's folder should be: its folder cannot be made.
        val notAFolder = dir.newFile().path
        for (open in listOf({ FBS_SampleDataQueue(notAFolder, "RTS_AlgorithmDataQueue") }, { FBS_SampleDataArrayQueue(notAFolder, "RTS_DataQueue") })) {
            assertTrue(assertThrows(IllegalStateException::class.java) { open() }.cause is IOException)
        }
    }
}
