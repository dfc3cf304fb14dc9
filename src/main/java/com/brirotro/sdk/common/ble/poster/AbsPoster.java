/*
 * Keeps a set of callbacks and the Handler that subclasses post deliveries on, which is the
 * main-thread looper unless setHandler replaces it.
 */
package com.brirotro.sdk.common.ble.poster;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AbsPoster<T> implements Poster<T> {
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write set: subclasses can iterate it while callbacks are added or removed on other
     * threads, and registering a callback twice keeps one entry.
     */
    public CopyOnWriteArraySet<T> callbackList = new CopyOnWriteArraySet<>();
    public boolean sync;

    public Set<T> getCallbackList() {
        return callbackList;
    }

    public boolean isSync() {
        return sync;
    }

    public void registerCallback(T t) {
        this.callbackList.add(t);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void unregisterCallback(T t) {
        this.callbackList.remove(t);
    }

    public void unregisterCallbackAll() {
        this.callbackList.clear();
    }

}
