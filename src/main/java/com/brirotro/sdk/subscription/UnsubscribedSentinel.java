package com.brirotro.sdk.subscription;

import com.brirotro.sdk.reactive.Unsubscribable;

/**
 * Terminal marker stored by SerialSubscription; it always reports itself unsubscribed.
 */
public enum  UnsubscribedSentinel implements Unsubscribable{
    INSTANCE;

    @Override
    public boolean isUnsubscribed() {
        return true;
    }

    @Override
    public void unsubscribe() {
    }
}
