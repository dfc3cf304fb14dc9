/*
 * Holds no state, and its only member is the empty public constructor.
 */
package com.brinerio.models;

public final class StartAppStatusWork {

    public StartAppStatusWork() {
    }
}
