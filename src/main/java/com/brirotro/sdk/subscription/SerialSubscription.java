/*
 * Holds one current rx Subscription in an atomic reference until unsubscribe stores
 * UnsubscribedSentinel.INSTANCE for good. Any replace-style method that finds the sentinel
 * unsubscribes the Subscription it was given. replace, replaceAndUnsubscribe and
 * replaceIfNotDisposed then return false. replace and replaceAndUnsubscribe retry their
 * compare-and-set until it wins; replaceIfNotDisposed and trySet try once. Only
 * replaceAndUnsubscribe and unsubscribe release the displaced value.
 */
package com.brirotro.sdk.subscription;

import rx.Subscription;

import java.util.concurrent.atomic.AtomicReference;

import rx.subscriptions.Subscriptions;

public final class SerialSubscription extends AtomicReference<Subscription> implements Subscription {
    private static final long serialVersionUID = 995205034283130269L;

    public SerialSubscription(Subscription next) {
        this.lazySet(next);
    }

    /**
     * Starts with null, which isUnsubscribed reports as still subscribed and which unsubscribe
     * skips.
     */
    public SerialSubscription() {
    }

    public Subscription getSubscription() {
        Subscription current = super.get();
        // Callers never receive the sentinel itself; they get the value from Subscriptions.unsubscribed() in its
        // place.
        return current == UnsubscribedSentinel.INSTANCE ? Subscriptions.unsubscribed() : current;
    }

    /**
     * The displaced subscription is not unsubscribed; the caller stays responsible for it.
     */
    public boolean replace(final Subscription next) {
        while (true) {
            Subscription current = this.get();
            if (current == UnsubscribedSentinel.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }

                return false;
            }

            // A lost race reloads and retries, so next is either stored or, if the sentinel
            // appears meanwhile, unsubscribed.
            if (this.compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Makes one compare-and-set attempt instead of looping. When the sentinel is already present,
     * next is unsubscribed and false is returned.
     */
    public boolean replaceIfNotDisposed(final Subscription next) {
        Subscription current = this.get();
        if (current == UnsubscribedSentinel.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }

            return false;
        } else if (this.compareAndSet(current, next)) {
            return true;
        } else {
            current = this.get();
            if (current == UnsubscribedSentinel.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only the sentinel counts; a null value still reports subscribed.
     */
    public boolean isUnsubscribed() {
        return this.get() == UnsubscribedSentinel.INSTANCE;
    }

    public boolean replaceAndUnsubscribe(Subscription next) {
        while (true) {
            Subscription old = this.get();
            if (old == UnsubscribedSentinel.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }

                return false;
            }

            // Only the thread whose swap wins unsubscribes old, so this method releases each
            // displaced subscription once.
            if (this.compareAndSet(old, next)) {
                if (old != null) {
                    old.unsubscribe();
                }

                return true;
            }
        }
    }

    /**
     * When the single swap succeeds, the previous value is dropped without being unsubscribed.
     */
    public boolean trySet(final Subscription next) {
        Subscription current = this.get();
        if (current == UnsubscribedSentinel.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }

            return false;
        } else if (this.compareAndSet(current, next)) {
            return true;
        } else {
            current = this.get();
            if (next != null) {
                next.unsubscribe();
            }

            return current == UnsubscribedSentinel.INSTANCE;
        }
    }

    @Override
    public void unsubscribe() {
        if (this.get() != UnsubscribedSentinel.INSTANCE) {
            // getAndSet gives the real previous value to just one caller. Later callers get the
            // sentinel back, which the next check filters out along with null.
            Subscription old = this.getAndSet(UnsubscribedSentinel.INSTANCE);
            if (old != null && old != UnsubscribedSentinel.INSTANCE) {
                old.unsubscribe();
            }
        }

    }
}
