/*
 * Exposes an array of publishers as a parallel flowable with one rail per publisher, subscribing
 * the i-th subscriber directly to the i-th source.
 */
package com.brirotro.sdk.flowable;

import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Publisher;

public final class AmbArrayFlowable<T> extends ParallelFlowable<T> {

    public final Publisher[] sources;

    public AmbArrayFlowable(Publisher[] sources) {
        this.sources = sources;
    }

    @Override
    public int parallelism() {
        return sources.length;
    }

    @Override
    public void subscribe(Subscriber[] s) {
        // validate checks that the subscriber count equals parallelism. On a mismatch it signals
        // an error to every subscriber, and no source is subscribed.
        if (validate(s)) {
            for (int i = 0, n = s.length; i < n; i++) {
                sources[i].subscribe(s[i]);
            }

        }
    }
}
