package com.brirotro.sdk.queue;

import io.reactivex.annotations.Nullable;

/**
 * A queue handing elements from a producer to a consumer (the queue2 SPSC queues). Null elements
 * are not allowed; poll returns null when the queue is empty.
 */
public interface MessagePassingQueue<E> {

    boolean offer(E e);

    /**
     * Offers two elements, e1 first.
     */
    boolean offerPair(E e1, E e2);

    @Nullable
    E poll();

    boolean isEmpty();

    void clear();
}
