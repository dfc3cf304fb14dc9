/*
 * Single-producer single-consumer queue whose offers never return false. When the current array
 * fills, the producer allocates a same-length array, links it from the old array's last slot and
 * leaves JUMP where the element would have gone. A consumer that meets JUMP follows the link,
 * clears it, and continues at the same index in the new array. Each side keeps its own buffer
 * reference and mask, while the two shared AtomicLong indexes define size and emptiness.
 */
package com.brirotro.sdk.queue2;

import com.brirotro.sdk.queue.MessagePassingQueue;
import io.reactivex.internal.util.Pow2;

import io.reactivex.annotations.Nullable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableSpscQueue<T> implements MessagePassingQueue<T> {
    public static final int MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    private static final Object JUMP = new Object();
    public final AtomicLong producerIndex = new AtomicLong();
    public final int producerMask;
    public final AtomicLong consumerIndex = new AtomicLong();
    public final int consumerMask;
    public AtomicReferenceArray<Object> producerBuffer;
    public AtomicReferenceArray<Object> consumerBuffer;
    public int lookAheadStep;
    public long producerLimit;

    public GrowableSpscQueue(final int capacity) {
        // Capacity is raised to at least 8 and rounded to a power of two. A request of 10 gives
        // 16, mask 15, and an array of 17 whose slot 16 holds the next-buffer link.
        int p2capacity = Pow2.roundToPowerOfTwo(Math.max(8, capacity));
        int mask = p2capacity - 1;
        // one extra slot holds the link to the next buffer
        AtomicReferenceArray<Object> buffer = new AtomicReferenceArray<>(p2capacity + 1);
        producerBuffer = buffer;
        producerMask = mask;
        // A quarter of the rounded capacity, capped by the property, so 16 gives 4.
        setLookAheadStep(p2capacity);
        consumerBuffer = buffer;
        consumerMask = mask;
        // The initial limit is mask minus 1, which is 14 for capacity 16, so the first offers
        // write without probing.
        producerLimit = consumerMask - 1;
        setProducerIndex(0L);
    }

    private void setLookAheadStep(int capacity) {
        lookAheadStep = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP);
    }

    private static int calcBufferIndex(final long producerIndex, final int mask) {
        return sameIndex((int) producerIndex & mask);
    }

    private long loadConsumerIndex() {
        return consumerIndex.get();
    }

    private long loadProducerIndex() {
        return producerIndex.get();
    }

    private long loadConsumerIndexFresh() {
        return consumerIndex.get();
    }

    private static <E> Object getElement(AtomicReferenceArray<Object> buffer, int offset) {
        return buffer.get(offset);
    }

    /**
     * The link sits in the extra last slot, at index mask + 1, and is nulled after reading so the
     * old array no longer refers to the new one.
     */
    private AtomicReferenceArray<Object> getNextBuffer(AtomicReferenceArray<Object> buffer, int mask) {
        final int offset = sameIndex(mask);
        final AtomicReferenceArray<Object> nextBuffer = (AtomicReferenceArray<Object>) getElement(buffer, offset);
        setElement(buffer, offset, null);
        return nextBuffer;
    }

    private long loadProducerIndexFresh() {
        return producerIndex.get();
    }

    /**
     * Switching consumerBuffer here is required because getNextBuffer has just cleared the only
     * link to the new array. peek therefore moves the consumer to it even though nothing is
     * removed.
     */
    private T elementAt(AtomicReferenceArray<Object> buffer, long index, int mask) {
        this.consumerBuffer = buffer;
        return (T) getElement(buffer, calcBufferIndex(index, mask));
    }

    private T pollFromNextBuffer(AtomicReferenceArray<Object> curr, long ci, int mask) {
        this.consumerBuffer = curr;
        int offset = calcBufferIndex(ci, mask);
        Object e = getElement(curr, offset);
        if (null != e) {
            setElement(curr, offset, null);
            setConsumerIndex(ci + 1);
        }
        return (T) e;
    }


    /**
     * The new array gets the element at the same offset. The old array gets the link before the
     * JUMP marker, so a consumer that sees JUMP can find the link. producerLimit becomes pi + mask
     * - 1, so pi 30 with mask 15 gives 44.
     */
    private void resize(AtomicReferenceArray<Object> buffer, long pi, int offset, T e, long mask) {
        int length = buffer.length();
        AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<>(length);
        producerBuffer = newBuffer;
        producerLimit = pi + mask - 1;
        setElement(newBuffer, offset, e);
        linkNextBuffer(buffer, newBuffer);
        setElement(buffer, offset, JUMP);
        setProducerIndex(pi + 1);
    }

    private void setConsumerIndex(long newValue) {
        consumerIndex.lazySet(newValue);
    }

    private static void setElement(AtomicReferenceArray<Object> buffer, int index, Object obj) {
        buffer.lazySet(index, obj);
    }

    private void linkNextBuffer(AtomicReferenceArray<Object> curr, AtomicReferenceArray<Object> newBuffer) {
        final int offset = sameIndex(curr.length() - 1);
        setElement(curr, offset, newBuffer);
    }

    private void setProducerIndex(long newValue) {
        producerIndex.lazySet(newValue);
    }

    private boolean offerToBuffer(AtomicReferenceArray<Object> buffer, T e, long pi, int offset) {
        setElement(buffer, offset, e);
        setProducerIndex(pi + 1);
        return true;
    }

    @Override
    public void clear() {
        // Note: this only correctly clears if consumers and producers are not
        // concurrently modifying this queue
        while (poll() != null || !isEmpty()) {
            // continue
        }
    }

    @Override
    public boolean isEmpty() {
        return loadProducerIndexFresh() == loadConsumerIndexFresh();
    }

    @Override
    public boolean offer(final T e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        AtomicReferenceArray<Object> buffer = producerBuffer;
        final long pi = loadProducerIndex();
        final int mask = producerMask;
        final int offset = calcBufferIndex(pi, mask);

        // Below the limit the slot was already covered by an earlier probe, so the element is
        // written directly.
        if (pi < producerLimit) {
            return offerToBuffer(buffer, e, pi, offset);
        }

        final long lookaheadStep = lookAheadStep;
        final int lookAheadElementOffset = calcBufferIndex(pi + lookaheadStep, mask);
        // A free slot at pi + step moves the limit to pi + step - 1; with step 4 and pi 14 it
        // probes index 18, offset 2. Failing that, a free slot at pi + 1 still permits this one
        // write, and otherwise resize starts a new array.
        if (null == getElement(buffer, lookAheadElementOffset)) {
            producerLimit = pi + lookaheadStep - 1;
            return offerToBuffer(buffer, e, pi, offset);
        } else {
            final int nextStepElementOffset = calcBufferIndex(pi + 1, mask);
            if (null == getElement(buffer, nextStepElementOffset)) {
                return offerToBuffer(buffer, e, pi, offset);
            }
        }

        resize(buffer, pi, offset, e, mask);

        return true;
    }


    public T peek() {
        AtomicReferenceArray<Object> buffer = consumerBuffer;
        final long ci = loadConsumerIndex();
        final int mask = consumerMask;
        final Object e = getElement(buffer, calcBufferIndex(ci, mask));
        if (e != JUMP) {
            return (T) e;
        }
        return elementAt(getNextBuffer(buffer, mask + 1), ci, mask);
    }

    @Override
    @Nullable
    public T poll() {
        AtomicReferenceArray<Object> buffer = this.consumerBuffer;
        final long ci = loadConsumerIndex();
        final int mask = this.consumerMask;
        final int offset = calcBufferIndex(ci, mask);
        Object e = getElement(buffer, offset);
        // JUMP means the producer moved on at this index; the element is taken from the linked
        // array at the same offset, or null if it is not visible yet.
        boolean isNextBuffer = e == JUMP;
        if (null != e && !isNextBuffer) {
            setElement(buffer, offset, null);
            setConsumerIndex(ci + 1);
            return (T) e;
        } else if (isNextBuffer) {
            return pollFromNextBuffer(getNextBuffer(buffer, mask + 1), ci, mask);
        } else {
            return null;
        }
    }


    @Override
    public boolean offerPair(T e1, T e2) {
        AtomicReferenceArray<Object> buffer = producerBuffer;
        final long pi = loadProducerIndexFresh();
        final int mask = producerMask;
        // Only the slot two ahead is probed. e2 is written before e1 so that a consumer finding e1
        // also finds e2, and the index then advances by two at once.
        final long writeLimit = pi + 2;
        if (getElement(buffer, calcBufferIndex(writeLimit, mask)) == null) {
            int offset = calcBufferIndex(pi, mask);
            setElement(buffer, offset + 1, e2);
            setElement(buffer, offset, e1);
            setProducerIndex(writeLimit);
        } else {
            // 之前没有足够的空间写入一对，所以跳转到下一个缓冲区。
            final int capacity = buffer.length();
            AtomicReferenceArray<Object> nextBuffer = new AtomicReferenceArray<>(capacity);
            producerBuffer = nextBuffer;
            int offset = calcBufferIndex(pi, mask);
            setElement(nextBuffer, offset + 1, e2);
            setElement(nextBuffer, offset, e1);
            linkNextBuffer(buffer, nextBuffer);
            setElement(buffer, offset, JUMP);
            setProducerIndex(writeLimit);
        }

        return true;
    }


    public int size() {
        long currentConsumerIndex1;
        // The consumer index is read before and after the producer read, and the loop retries
        // until both reads agree, so the difference comes from one consistent pair. Producer 40
        // with a steady consumer at 33 gives 7.
        long currentConsumerIndex2 = loadConsumerIndexFresh();
        while (true) {
            long after = loadProducerIndexFresh();
            currentConsumerIndex1 = currentConsumerIndex2;
            currentConsumerIndex2 = loadConsumerIndexFresh();
            if (currentConsumerIndex1 == currentConsumerIndex2) {
                return (int) (after - currentConsumerIndex2);
            }
        }
    }

    /**
     * Returns its input unchanged, so offsets are used as computed.
     */
    private static int sameIndex(int index) {
        return index;
    }

}
