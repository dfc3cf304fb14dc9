/*
 * Persists batches of SampleData as JSON in a file-backed byte queue. add writes the varargs array
 * as one JSON array string, and reads parse each element back into a SampleData[] with a Gson
 * instance that handles SampleData through SampleDataDeserializer. remove and getAll dequeue and
 * then call gc; peek, peek(int) and peekAll leave the queue as it is. add, peek, both remove
 * overloads and getAll log their failures, while peek(int) and peekAll let parse exceptions reach
 * the caller.
 */
package com.brirotro.sdk.open.queue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brirotro.bigqueue.ByteQueue;
import com.brirotro.bigqueue.FileByteQueue;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.SampleDataDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SampleDataQueue implements IArrayQueue<SampleData> {
    public ByteQueue bigQueue;
    public String queueName;
    /**
     * Built once in the constructor and shared by every encode and decode; Gson instances are
     * thread-safe, so sharing one needs no locking.
     */
    public Gson gson;
    public static final String TAG = "SampleDataQueue";

    /**
     * Creates a queue of SampleData arrays stored as JSON.
     *
     * @param queueDir  the directory the queue is stored in
     * @param queueName the queue name
     */
    public SampleDataQueue(String queueDir, String queueName) {
        this(queueDir, queueName, 2, 0);
    }

    /**
     * Creates a queue of SampleData arrays stored as JSON.
     *
     * @param queueDir          the directory the queue is stored in
     * @param queueName         the queue name
     * @param pageSizeInMBytes  size in MB of each page
     * @param indexSizeInMBytes added to 15 and passed on to the underlying queue
     */
    public SampleDataQueue(String queueDir, String queueName, int pageSizeInMBytes, int indexSizeInMBytes) {
        // No "_flatbuffer" suffix is added here, so a queue named "raw" passes "raw" to
        // FileByteQueue where the flatbuffer queues pass "raw_flatbuffer".
        this.queueName = queueName;
        /*
         * Gson with a custom deserializer for SampleData
         */
        this.gson = new GsonBuilder()
                .registerTypeAdapter(SampleData.class, new SampleDataDeserializer())
                .create();

        try {
            // The defaults give 2 * 1024 * 1024 = 2097152 bytes per page and 15 + 0 = 15 for the
            // last argument; pageSizeInMBytes of 2048 or more overflows the int product.
            bigQueue = new FileByteQueue(queueDir, queueName,
                    pageSizeInMBytes * 1024 * 1024,
                    15 + indexSizeInMBytes);
        } catch (IOException e) {
            LogUtils.e(TAG, e, "initialize queue failed, queueName = " + queueName);
            throw new IllegalStateException("initialize queue failed, queueName = " + queueName, e);
        }
    }

    @Override
    public void add(SampleData... item) {
        try {
            // getBytes uses the platform default charset, as does new String in every reader, so
            // the two directions must be changed together if a charset is chosen; an IOException
            // from enqueue is logged and not rethrown, so this add never throws it.
            byte[] data = gson.toJson(item).getBytes();
            bigQueue.enqueue(data);
        } catch (IOException e) {
            LogUtils.e(TAG, e, "add data to queue failed, queueName = " + queueName);
        }
    }

    @Override
    public SampleData[] peek() {
        byte[] byteData;
        SampleData[] data = null;
        try {
            byteData = bigQueue.peek();
            // An anonymous TypeToken subclass is created on each call to supply the SampleData[]
            // type; a read or parse error is logged and null is returned.
            data = gson.fromJson(new String(byteData), new TypeToken<SampleData[]>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(TAG, e, "peek data from queue failed, queueName = " + queueName);
        }
        return data;
    }

    @Override
    public SampleData[] remove(boolean returnResult) {
        byte[] byteData;
        SampleData[] data = null;
        try {
            // The element is dequeued before it is parsed, so it is consumed even when parsing
            // fails; returnResult false skips parsing and returns null.
            byteData = bigQueue.dequeue();
            if (returnResult)
                data = gson.fromJson(new String(byteData), new TypeToken<SampleData[]>() {
                }.getType());
        } catch (Exception e) {
            LogUtils.e(TAG, e, "remove data from queue failed, queueName = " + queueName);
        } finally {
            // gc runs even when dequeue threw.
            gc();
        }
        return data;
    }

    @Override
    public List<SampleData[]> peek(int count) {
        // Unlike remove and getAll there is no try here, so a parse exception from any element
        // propagates and no list is returned.
        List<byte[]> listData = bigQueue.peekMany(count);
        List<SampleData[]> result = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            result.add(gson.fromJson(new String(listData.get(i)), new TypeToken<SampleData[]>() {
            }.getType()));
        }
        return result;
    }

    @Override
    public List<SampleData[]> remove(long count, boolean returnResult) {
        List<SampleData[]> result = new ArrayList<SampleData[]>();
        try {
            // returnResult false still dequeues count elements and returns an empty list.
            List<byte[]> listData = bigQueue.dequeueMany(count);
            if (returnResult) {
                for (int i = 0; i < listData.size(); i++) {
                    // Each element is parsed in its own try, so one malformed element is logged
                    // and skipped and the rest are returned.
                    try {
                        result.add(gson.fromJson(new String(listData.get(i)), new TypeToken<SampleData[]>() {
                        }.getType()));
                    } catch (Exception e) {
                        LogUtils.e(TAG, e, "parse data from queue failed, queueName = " + queueName);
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
        // Everything is dequeued first, so a record that fails to parse is logged and skipped,
        // and the other elements are still returned.
        List<byte[]> listData = bigQueue.dequeueAll();
        for (int i = 0; i < listData.size(); i++) {
            try {
                result.add(gson.fromJson(new String(listData.get(i)), new TypeToken<SampleData[]>() {
                }.getType()));
            } catch (Exception e) {
                LogUtils.e(TAG, e, "parse data from queue failed, queueName = " + queueName);
            }
        }
        gc();
        return result;
    }

    @Override
    public List<SampleData[]> peekAll() {
        List<SampleData[]> result = new ArrayList<SampleData[]>();
        // As in peek(int), a parse exception from any element reaches the caller, and the queue
        // stays unchanged.
        List<byte[]> listData = bigQueue.peekAll();
        for (int i = 0; i < listData.size(); i++) {
            result.add(gson.fromJson(new String(listData.get(i)), new TypeToken<SampleData[]>() {
            }.getType()));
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
