package com.brirotro.sdk.handles;

import kotlinx.coroutines.DisposableHandle;

/**
 * Keeps the handle of a registration so it can be disposed later (JobUtilsKt.getHandle).
 */
public class HandleOwner {

    /**
     * Final, so an owner holds the one handle it was built with for its whole life.
     */
    public final DisposableHandle handle;

    public HandleOwner(DisposableHandle handle) {
        this.handle = handle;
    }
}
