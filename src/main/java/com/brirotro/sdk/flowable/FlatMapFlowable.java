package com.brirotro.sdk.flowable;

import io.reactivex.functions.Function;
import com.brirotro.sdk.parallel.ParallelSource;
import com.brirotro.sdk.stream.Sink;
import com.brirotro.sdk.stream.Source;

import io.reactivex.internal.operators.flowable.FlowableFlatMap;

/**
 * Flat-map on each parallel rail; rail count follows the source.
 */
public final class FlatMapFlowable<T, R> extends ParallelSource<R> {

    public final ParallelSource<T> source;

    public final Function<? super T, ? extends Source<? extends R>> mapper;

    public final boolean delayErrors;
    public final int maxConcurrency;
    public final int bufferSize;

    public FlatMapFlowable(ParallelSource<T> source, Function<? super T, ? extends Source<? extends R>> mapper, boolean delayErrors, int maxConcurrency, int bufferSize) {
        this.source = source;
        // Unlike ConcatMapFlowable, mapper is stored without a null check.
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
    public void subscribe(Sink[] s) {
        if (validate(s)) {
            int n = s.length;
            Sink[] parents = new Sink[n];

            for (int i = 0; i < n; i++) {
                parents[i] = FlowableFlatMap.subscribe(s[i], mapper, delayErrors, maxConcurrency, bufferSize);
            }

            source.subscribe(parents);
        }
    }
}
