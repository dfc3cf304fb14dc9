package com.brirotro.sdk.resource;

import androidx.annotation.NonNull;

/**
 * A resource interface that wraps a particular type.
 *
 * @param <Z> The type of resource wrapped by this class.
 */
public interface Resource<Z> {
    /**
     * Returns the size of {@link #get()}.
     */
    int getSize();

    /**
     * Returns a class representing the type of the data returned by {@link #get()}.
     */
    @NonNull
    Class<Z> getResourceClass();

    /**
     * Returns an instance of the wrapped resource class.
     */
    @NonNull
    Z get();

    /**
     * Releases this resource.
     */
    void recycle();
}
