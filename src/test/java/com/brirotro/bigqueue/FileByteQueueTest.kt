package com.brirotro.bigqueue

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileByteQueueTest {

    @get:Rule
    val dir = TemporaryFolder()

    private fun open() = FileByteQueue(dir.root.path, "samples", 2 * 1024 * 1024, 15)

    private fun List<ByteArray>.texts() = map { String(it) }

    @Test
    fun itemsSurviveReopeningInFifoOrder() {
        val queue = open()
        listOf("a", "b", "c", "d").forEach { queue.enqueue(it.toByteArray()) }
        assertArrayEquals("a".toByteArray(), queue.dequeue())
        queue.close()

        // A new queue on the same folder sees what was left, oldest first.
        val reopened = open()
        assertEquals(3L, reopened.size())
        assertArrayEquals("b".toByteArray(), reopened.peek())
        assertArrayEquals("d".toByteArray(), reopened.getLatest())
        assertEquals(listOf("b", "c"), reopened.peekMany(2).texts())
        assertEquals(listOf("b", "c"), reopened.dequeueMany(2).texts())
        reopened.enqueue("e".toByteArray())
        assertEquals(listOf("d", "e"), reopened.peekAll().texts())
        assertEquals(listOf("d", "e"), reopened.dequeueAll().texts())
        assertTrue(reopened.isEmpty())
        assertNull(reopened.dequeue())
        assertNull(reopened.peek())

        reopened.enqueue("f".toByteArray())
        reopened.removeAll()
        assertEquals(0L, open().size())
    }
}
