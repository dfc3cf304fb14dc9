/*
 * Contract for a queue whose elements are whole T arrays, with batch add, peek and remove reads,
 * and housekeeping.
 */
package com.brirotro.sdk.open.queue;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

public interface IArrayQueue<T> {

    default void add(Class<T> clazz, List<T> batchData) throws Exception {
        // Builds a real clazz[] sized to the list, so toArray fills it in place and add stores the
        // whole list as a single element.
        Object[] items = (Object[]) Array.newInstance(clazz, batchData.size());
        batchData.toArray(items);
        add((T[]) items);
    }

    void add(T... items) throws IOException;

    T[] peek();

    T[] remove(boolean doDecode);

    List<T[]> peek(int count);

    List<T[]> remove(long count, boolean doDecode);

    List<T[]> getAll();

    List<T[]> peekAll();

    boolean isEmpty();

    long size();

    void close();

    void gc();

    void flush();

    void clear();

}
