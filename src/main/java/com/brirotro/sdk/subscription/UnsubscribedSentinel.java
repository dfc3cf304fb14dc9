/*
 * Shared marker that always reports itself unsubscribed; its unsubscribe does nothing, so repeat
 * calls are harmless.
 */
package com.brirotro.sdk.subscription;

import rx.Subscription;

public enum  UnsubscribedSentinel implements Subscription{
    INSTANCE;

    @Override
    public boolean isUnsubscribed() {
        return true;
    }

    @Override
    public void unsubscribe() {
    }
}
