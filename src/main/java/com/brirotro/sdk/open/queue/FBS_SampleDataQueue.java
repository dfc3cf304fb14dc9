/*
 * Persists single SampleData objects in a file-backed byte queue, one object per element, using
 * FBS_SampleDataUtils flatbuffer serialization in both directions. add enqueues each item
 * separately, so size counts objects. peek, getLatest, getRear, peek(int) and peekAll decode
 * without removing, while remove and getAll dequeue and then call gc. Errors while reading are
 * logged or printed and become null or a shorter list instead of an exception. TAG is the same
 * string as in the two array queues, so log lines from all three share one tag.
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

public class FBS_SampleDataQueue implements IQueue<SampleData> {
    /**
     * Created in the constructor; every method delegates to it.
     */
    public ByteQueue bigQueue;
    /**
     * Stored with the "_flatbuffer" suffix already appended, which is what getName returns.
     */
    public String queueName;
    public static final String TAG = "SampleDataQueue";

    /**
     * Creates a queue of SampleData stored as flatbuffers.
     *
     * @param queueDir  the directory the queue is stored in
     * @param queueName the queue name; "_flatbuffer" is appended to it
     */
    public FBS_SampleDataQueue(String queueDir, String queueName) {
        this(queueDir, queueName, 2, 0);
    }

    /**
     * Creates a queue of SampleData stored as flatbuffers.
     *
     * @param queueDir          the directory the queue is stored in
     * @param queueName         the queue name; "_flatbuffer" is appended to it
     * @param pageSizeInMBytes  size in MB of each page
     * @param indexSizeInMBytes added to 15 and passed on to the underlying queue
     */
    public FBS_SampleDataQueue(String queueDir, String queueName, int pageSizeInMBytes, int indexSizeInMBytes) {
        this.queueName = queueName + "_flatbuffer";
        try {
            // The 2 MB default becomes 2097152 bytes and the index argument 15 + 0 = 15;
            // pageSizeInMBytes must stay below 2048 or the int product overflows.
            bigQueue = new FileByteQueue(queueDir, this.queueName, pageSizeInMBytes * 1024 * 1024, 15 + indexSizeInMBytes);
        } catch (IOException e) {
            // If this fails the constructor throws with the cause.
            LogUtils.e(TAG, e, "initialize queue failed, queueName = " + this.queueName);
            throw new IllegalStateException("initialize queue failed, queueName = " + this.queueName, e);
        }
    }

    @Override
    public void add(SampleData... items) throws IOException {
        // Each item is serialized and enqueued on its own, so if one enqueue throws, the items
        // before it stay in the queue and the IOException reaches the caller; an empty call
        // enqueues nothing.
        for (SampleData item : items) {
            byte[] data = FBS_SampleDataUtils.serializeSampleData(item);
            bigQueue.enqueue(data);
        }
    }

    @Override
    public SampleData getLatest() {
        byte[] byteData;
        SampleData data = null;
        try {
            // Which element getLatest and getRear return is decided by the ByteQueue; both methods
            // only decode that element and, on any exception, log it and return null.
            byteData = bigQueue.getLatest();
            data = FBS_SampleDataUtils.deserializeSampleData(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return data;
    }

    @Override
    public SampleData getRear() {
        byte[] byteData;
        SampleData data = null;
        try {
            byteData = bigQueue.getRear();
            data = FBS_SampleDataUtils.deserializeSampleData(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return data;
    }

    @Override
    public SampleData peek() {
        byte[] byteData;
        SampleData data = null;
        try {
            // Reads the front element without dequeuing it; a read or decode exception is logged
            // and yields null.
            byteData = bigQueue.peek();
            data = FBS_SampleDataUtils.deserializeSampleData(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName + ", e = " + e.getMessage());
        }
        return data;
    }

    @Override
    public SampleData remove(boolean returnResult) {
        byte[] byteData;
        SampleData data = null;
        try {
            // Dequeues before decoding, so the element is consumed even when decoding fails;
            // returnResult false skips decoding and returns null.
            byteData = bigQueue.dequeue();
            if (returnResult)
                data = FBS_SampleDataUtils.deserializeSampleData(byteData);
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // gc runs whether or not dequeue succeeded.
            gc();
        }
        return data;
    }

    @Override
    public List<SampleData> peek(int count) {
        List<SampleData> result = new ArrayList<>();
        // peekMany is outside the try, so its exceptions propagate; inside, the first decode
        // failure stops the loop and the list holds only the objects decoded before it.
        List<byte[]> listData = bigQueue.peekMany(count);
        try {
            for (int i = 0; i < listData.size(); i++) {
                result.add(FBS_SampleDataUtils.deserializeSampleData(listData.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<SampleData> remove(long count, boolean returnResult) {
        List<SampleData> result = new ArrayList<SampleData>();
        try {
            // With returnResult false the elements are still dequeued and an empty list is
            // returned.
            List<byte[]> listData = bigQueue.dequeueMany(count);
            if (returnResult) {
                for (int i = 0; i < listData.size(); i++) {
                    // A per-element try means one bad element is logged and skipped while the
                    // others are still returned.
                    try {
                        result.add(FBS_SampleDataUtils.deserializeSampleData(listData.get(i)));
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
    public List<SampleData> getAll() {
        List<SampleData> result = new ArrayList<SampleData>();
        // Everything is dequeued first, so elements that fail to decode are printed and lost
        // rather than kept in the queue.
        List<byte[]> listData = bigQueue.dequeueAll();
        for (int i = 0; i < listData.size(); i++) {
            try {
                result.add(FBS_SampleDataUtils.deserializeSampleData(listData.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gc();
        return result;
    }

    @Override
    public List<SampleData> peekAll() {
        List<SampleData> result = new ArrayList<SampleData>();
        // One try around the loop, so a decode failure truncates the returned list at that
        // element.
        List<byte[]> listData = bigQueue.peekAll();
        try {
            for (int i = 0; i < listData.size(); i++) {
                result.add(FBS_SampleDataUtils.deserializeSampleData(listData.get(i)));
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
