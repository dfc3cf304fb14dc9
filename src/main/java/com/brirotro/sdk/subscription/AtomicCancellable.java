/*
 * Adapts an rx Cancellable to Subscription, using the atomic reference itself as state: non-null
 * means still subscribed, null means unsubscribed. Built with null, it starts out already
 * unsubscribed.
 */
package com.brirotro.sdk.subscription;

import rx.exceptions.Exceptions;
import rx.Subscription;

import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Cancellable;
import rx.plugins.RxJavaHooks;

public final class AtomicCancellable extends AtomicReference<Cancellable> implements Subscription {

    private static final long serialVersionUID = 5718521705281392066L;

    public AtomicCancellable(Cancellable cancellable) {
        super(cancellable);
    }

    @Override
    public boolean isUnsubscribed() {
        return get() == null;
    }

    @Override
    public void unsubscribe() {
        if (get() != null) {
            // getAndSet(null) hands the Cancellable to only one of any racing callers, so cancel
            // runs at most once.
            final Cancellable c = getAndSet(null);
            if (c != null) {
                try {
                    c.cancel();
                } catch (Exception ex) {
                    // Fatal errors are rethrown; others go to RxJavaHooks.onError instead of
                    // escaping unsubscribe.
                    Exceptions.throwIfFatal(ex);
                    RxJavaHooks.onError(ex);
                }
            }
        }
    }
}
