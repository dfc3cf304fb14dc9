/*
 * Runs a flatMap on each rail of a parallel source. Each downstream subscriber is wrapped by
 * FlowableFlatMap.subscribe with the stored delayErrors, maxConcurrency and bufferSize, and the
 * wrapper array is then subscribed to the source. Unlike a concat, a rail may subscribe to up to
 * maxConcurrency inner publishers at once and merge their items, so output order within a rail
 * need not follow input order.
 */
package com.brirotro.sdk.flowable;

import io.reactivex.functions.Function;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Publisher;

import io.reactivex.internal.operators.flowable.FlowableFlatMap;

public final class FlatMapFlowable<T, R> extends ParallelFlowable<R> {

    public final ParallelFlowable<T> source;

    public final Function<? super T, ? extends Publisher<? extends R>> mapper;

    public final boolean delayErrors;
    public final int maxConcurrency;
    public final int bufferSize;

    public FlatMapFlowable(ParallelFlowable<T> source, Function<? super T, ? extends Publisher<? extends R>> mapper, boolean delayErrors, int maxConcurrency, int bufferSize) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.bufferSize = bufferSize;
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    @Override
    public void subscribe(Subscriber[] s) {
        // If the subscriber count doesn't match the source's parallelism, validate errors the
        // subscribers and the source is not subscribed.
        if (validate(s)) {
            int n = s.length;
            Subscriber[] parents = new Subscriber[n];

            for (int i = 0; i < n; i++) {
                parents[i] = FlowableFlatMap.subscribe(s[i], mapper, delayErrors, maxConcurrency, bufferSize);
            }

            source.subscribe(parents);
        }
    }
}
