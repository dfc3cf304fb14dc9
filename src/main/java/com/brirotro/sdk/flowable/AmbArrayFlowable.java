package com.brirotro.sdk.flowable;

import com.brirotro.sdk.parallel.ParallelSource;
import com.brirotro.sdk.stream.Sink;
import com.brirotro.sdk.stream.Source;

/**
 * Rail count equals the number of sources, one source per rail.
 */
public final class AmbArrayFlowable<T> extends ParallelSource<T> {

    public final Source[] sources;

    public AmbArrayFlowable(Source[] sources) {
        this.sources = sources;
    }

    @Override
    public int parallelism() {
        return sources.length;
    }

    @Override
    public void subscribe(Sink[] s) {
        if (validate(s)) {
            // Pairs sink i with source i, so sources must hold at least as many entries as s.
            for (int i = 0, n = s.length; i < n; i++) {
                sources[i].subscribe(s[i]);
            }

        }
    }
}
