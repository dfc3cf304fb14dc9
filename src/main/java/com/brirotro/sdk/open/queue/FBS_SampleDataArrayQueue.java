/*
 * Persists batches of SampleData in a file-backed byte queue, one queue element per batch. add
 * serializes the whole varargs array into a single flatbuffer byte array and enqueues it, and
 * every read turns an element back into a SampleData array through FBS_SampleDataUtils. The
 * removing reads (both remove overloads and getAll) call gc after dequeuing, while peek, peek(int)
 * and peekAll leave the queue unchanged. Read failures are logged or printed rather than thrown,
 * so callers get null or a shorter list. The instance owns its ByteQueue from construction until
 * close.
 */
package com.brirotro.sdk.open.queue;

import com.brirotro.bigqueue.ByteQueue;
import com.brirotro.bigqueue.FileByteQueue;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.open.proto.flatbuffer.FBS_SampleDataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FBS_SampleDataArrayQueue implements IArrayQueue<SampleData> {
    /**
     * Set once in the constructor and used by every method below; any instance that was returned
     * has it set.
     */
    public ByteQueue bigQueue;
    /**
     * Holds the suffixed name, so getName returns "raw_flatbuffer" for a queue created with "raw".
     */
    public String queueName;
    public static final String TAG = "SampleDataQueue";

    /**
     * Creates a queue of SampleData arrays stored as flatbuffers.
     *
     * @param queueDir  the directory the queue is stored in
     * @param queueName the queue name; "_flatbuffer" is appended to it
     */
    public FBS_SampleDataArrayQueue(String queueDir, String queueName) {
        this(queueDir, queueName, 2, 0);
    }

    /**
     * Creates a queue of SampleData arrays stored as flatbuffers.
     *
     * @param queueDir          the directory the queue is stored in
     * @param queueName         the queue name; "_flatbuffer" is appended to it
     * @param pageSizeInMBytes  size in MB of each page
     * @param indexSizeInMBytes added to 15 and passed on to the underlying queue
     */
    public FBS_SampleDataArrayQueue(String queueDir, String queueName, int pageSizeInMBytes, int indexSizeInMBytes) {
        this.queueName = queueName + "_flatbuffer";
        try {
            // With the defaults the page size is 2 * 1024 * 1024 = 2097152 bytes and the last
            // argument is 15 + 0 = 15; the product is int arithmetic, so pageSizeInMBytes must
            // stay below 2048 or it overflows.
            bigQueue = new FileByteQueue(queueDir, this.queueName, pageSizeInMBytes * 1024 * 1024, 15 + indexSizeInMBytes);
        } catch (IOException e) {
            // On failure the constructor throws with the cause, so no queue without its files is
            // handed out.
            LogUtils.e(TAG, e, "initialize queue failed, queueName = " + this.queueName);
            throw new IllegalStateException("initialize queue failed, queueName = " + this.queueName, e);
        }
    }

    @Override
    public void add(SampleData... item) throws IOException {
        // The whole array, however many items it holds, becomes one queue element, so size counts
        // batches rather than SampleData objects.
        byte[] data = FBS_SampleDataUtils.serializeSampleDataArray(item);
        bigQueue.enqueue(data);
    }

    @Override
    public SampleData[] peek() {
        byte[] byteData;
        SampleData[] data = null;
        try {
            byteData = bigQueue.peek();
            // Any exception from reading or decoding is logged and null is returned, so a null
            // result can mean either a read failure or a decode failure.
            data = FBS_SampleDataUtils.deserializeSampleDataArray(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return data;
    }

    @Override
    public SampleData[] remove(boolean returnResult) {
        byte[] byteData;
        SampleData[] data = null;
        try {
            // The element is dequeued before it is decoded, so it is gone even when decoding fails
            // or returnResult is false; null is returned in both those cases.
            byteData = bigQueue.dequeue();
            if (returnResult)
                data = FBS_SampleDataUtils.deserializeSampleDataArray(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // Runs after every attempt, including one where dequeue threw.
            gc();
        }
        return data;
    }

    @Override
    public List<SampleData[]> peek(int count) {
        List<SampleData[]> result = new ArrayList<>();
        // peekMany sits outside the try, so its exceptions reach the caller; the single try around
        // the loop means the first decode failure ends the loop and only the arrays decoded before
        // it are returned.
        List<byte[]> listData = bigQueue.peekMany(count);
        try {
            for (int i = 0; i < listData.size(); i++) {
                result.add(FBS_SampleDataUtils.deserializeSampleDataArray(listData.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<SampleData[]> remove(long count, boolean returnResult) {
        List<SampleData[]> result = new ArrayList<SampleData[]>();
        try {
            // With returnResult false the count elements are still dequeued, but an empty list is
            // returned.
            List<byte[]> listData = bigQueue.dequeueMany(count);
            if (returnResult) {
                for (int i = 0; i < listData.size(); i++) {
                    // Each element has its own try, so one undecodable element is logged and
                    // skipped while the rest are still returned; all dequeued elements are removed
                    // either way.
                    try {
                        result.add(FBS_SampleDataUtils.deserializeSampleDataArray(listData.get(i)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, e, "decode data from queue failed, queueName = " + queueName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            gc();
        }
        return result;
    }

    @Override
    public List<SampleData[]> getAll() {
        List<SampleData[]> result = new ArrayList<SampleData[]>();
        // The queue is emptied before decoding, so elements that fail to decode are printed and
        // dropped rather than left in the queue.
        List<byte[]> listData = bigQueue.dequeueAll();
        for (int i = 0; i < listData.size(); i++) {
            try {
                result.add(FBS_SampleDataUtils.deserializeSampleDataArray(listData.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gc();
        return result;
    }

    @Override
    public List<SampleData[]> peekAll() {
        List<SampleData[]> result = new ArrayList<SampleData[]>();
        // As in peek(int), one try wraps the loop, so a decode failure cuts the returned list off
        // at that element.
        List<byte[]> listData = bigQueue.peekAll();
        try {
            for (int i = 0; i < listData.size(); i++) {
                result.add(FBS_SampleDataUtils.deserializeSampleDataArray(listData.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return bigQueue.isEmpty();
    }

    @Override
    public long size() {
        return bigQueue.size();
    }

    @Override
    public void gc() {
        try {
            // Also called from both remove overloads and getAll; an IOException here is not passed
            // on.
            bigQueue.gc();
        } catch (IOException e) {
        }
    }

    @Override
    public void flush() {
        try {
            bigQueue.flush();
        } catch (Exception e) {
        }
    }

    @Override
    public void clear() {
        try {
            bigQueue.removeAll();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void close() {
        try {
            bigQueue.close();
        } catch (IOException e) {
        }
    }

    public String getName() {
        return queueName;
    }
}
