package com.brirotro.bigqueue;

import java.io.IOException;
import java.util.List;

/**
 * Stands for the byte queue interface of the big-queue library (com.leansoft:bigqueue, relocated
 * under this package; not served by any registry here): a persistent FIFO queue of byte arrays.
 */
public interface ByteQueue {

    void enqueue(byte[] data) throws IOException;

    /** The oldest item, removed; null when empty. */
    byte[] dequeue() throws IOException;

    /** Up to count oldest items, removed. */
    List<byte[]> dequeueMany(long count) throws IOException;

    /** Every item, removed. */
    List<byte[]> dequeueAll();

    /** The oldest item, left in place; null when empty. */
    byte[] peek() throws IOException;

    /** Up to count oldest items, left in place. */
    List<byte[]> peekMany(int count);

    List<byte[]> peekAll();

    /** The newest item, left in place; null when empty. */
    byte[] getLatest() throws IOException;

    /** The item at the rear (newest end) of the queue, left in place; null when empty. */
    byte[] getRear() throws IOException;

    boolean isEmpty();

    long size();

    void removeAll() throws IOException;

    void gc() throws IOException;

    void flush();

    void close() throws IOException;
}
