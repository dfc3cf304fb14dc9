/*
 * Applies a concatMap to each rail of a parallel source separately. Every downstream subscriber is
 * wrapped by FlowableConcatMap.subscribe, and the resulting array is subscribed to the source, so
 * items flow from each source rail through its wrapper into the matching subscriber. Within one
 * rail, inner publishers are drained one after another in input order, the rails stay independent,
 * and the rail count equals the source's.
 */
package com.brirotro.sdk.flowable;

import io.reactivex.functions.Function;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Publisher;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableConcatMap;
import io.reactivex.internal.util.ErrorMode;

public final class ConcatMapFlowable<T, R> extends ParallelFlowable<R> {

    public final ParallelFlowable<T> source;

    public final Function<? super T, ? extends Publisher<? extends R>> mapper;

    public final int prefetch;

    public final ErrorMode errorMode;

    public ConcatMapFlowable(ParallelFlowable<T> source, Function<? super T, ? extends Publisher<? extends R>> mapper, int prefetch, ErrorMode errorMode) {
        this.source = source;
        // mapper and errorMode are null-checked on construction, while prefetch is stored as
        // given.
        this.mapper = ObjectHelper.requireNonNull(mapper, "mapper");
        this.prefetch = prefetch;
        this.errorMode = ObjectHelper.requireNonNull(errorMode, "errorMode");
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    @Override
    public void subscribe(Subscriber[] s) {
        if (validate(s)) {
            int n = s.length;
            Subscriber[] parents = new Subscriber[n];

            for (int i = 0; i < n; i++) {
                parents[i] = FlowableConcatMap.subscribe(s[i], mapper, prefetch, errorMode);
            }

            // All wrappers are built before this call, so the source receives a complete array
            // whose length matches the validated subscriber count.
            source.subscribe(parents);
        }
    }
}
