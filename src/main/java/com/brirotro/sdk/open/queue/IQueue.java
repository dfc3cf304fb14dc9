/*
 * Contract for a queue of single T values, read from the front with peek and remove, plus
 * getLatest and getRear.
 */
package com.brirotro.sdk.open.queue;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

public interface IQueue<T> {

    default void add(Class<T> clazz, List<T> batchData) throws IOException {
        // A clazz[] of the list's size is filled by toArray and passed as the varargs array, so an
        // implementation such as FBS_SampleDataQueue enqueues each list item separately.
        Object[] items = (Object[]) Array.newInstance(clazz, batchData.size());
        batchData.toArray(items);
        add((T[]) items);
    }

    void add(T... items) throws IOException;

    T getLatest();

    T getRear();

    T peek();

    T remove(boolean doDecode);

    List<T> peek(int count);

    List<T> remove(long count, boolean doDecode);

    List<T> getAll();

    List<T> peekAll();

    boolean isEmpty();

    long size();

    void close();

    void gc();

    void flush();

    void clear();
}
