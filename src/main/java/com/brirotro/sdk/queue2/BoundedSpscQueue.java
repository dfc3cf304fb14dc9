/*
 * Fixed-capacity single-producer single-consumer ring over an AtomicReferenceArray whose length is
 * the capacity rounded up to a power of two. The producer writes slots and advances producerIndex,
 * and the consumer clears slots and advances consumerIndex. A non-null slot means occupied, so
 * offer decides fullness by probing slots. producerLimit lets offer skip probing until it reaches
 * a position already checked ahead.
 */
package com.brirotro.sdk.queue2;

import com.brirotro.sdk.queue.MessagePassingQueue;
import io.reactivex.internal.util.Pow2;

import io.reactivex.annotations.Nullable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class BoundedSpscQueue<E> extends AtomicReferenceArray<E> implements MessagePassingQueue<E> {
    private static final long serialVersionUID = -1296597691183856449L;
    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    public final int mask;
    public final AtomicLong producerIndex;
    public final AtomicLong consumerIndex;
    public final int lookAheadStep;
    public long producerLimit;

    public BoundedSpscQueue(int capacity) {
        super(Pow2.roundToPowerOfTwo(capacity));
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        // The step is taken from the requested capacity, not the rounded one, and is capped by the
        // property; a capacity of 100 gives 25.
        lookAheadStep = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP);
    }

    public int maskedIndex(long index, int mask) {
        return (int) index & mask;
    }

    public int index(long index) {
        return (int) index & mask;
    }


    @Override
    public void clear() {
        // Polls until one returns null and the two indexes match.
        while (poll() != null || !isEmpty()) {
            // continue
        }
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(final E e) {
        Objects.requireNonNull(e, "Null is not a valid element");
        final int mask = this.mask;
        final long producerIndex = this.producerIndex.get();
        int offset = maskedIndex(producerIndex, mask);

        // At the limit, offer probes the slot lookAheadStep ahead; if it is free, the stretch up
        // to it is treated as free and the limit jumps there. Otherwise only the target slot is
        // checked, and an occupied one means full. With mask 127 and step 25, index 0 probes slot
        // 25.
        if (producerIndex >= producerLimit) {
            final long lookAheadStep = this.lookAheadStep;
            if (null == element(maskedIndex(producerIndex + lookAheadStep, mask))) {
                producerLimit = producerIndex + lookAheadStep;
            } else {
                if (null != element(offset)) {
                    return false;
                }
            }
        }
        setElement(offset, e);
        setProducerIndex(producerIndex + 1);
        return true;
    }

    @Override
    @Nullable
    public E poll() {
        final long consumerIndex = this.consumerIndex.get();
        final int offset = index(consumerIndex);
        final E e = element(offset);
        if (null == e) {
            return null;
        }
        // The index advances before the slot is nulled, and both use lazySet.
        setConsumerIndex(consumerIndex + 1);
        setElement(offset, null);
        return e;
    }

    public E element(int index) {
        return get(index);
    }

    public void setConsumerIndex(long newValue) {
        consumerIndex.lazySet(newValue);
    }

    public void setElement(int index, E e) {
        lazySet(index, e);
    }

    public void setProducerIndex(long newValue) {
        producerIndex.lazySet(newValue);
    }

    @Override
    public boolean offerPair(E e1, E e2) {
        // If e1 fits but e2 does not, e1 stays queued and false is returned.
        return offer(e1) && offer(e2);
    }

}
