package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method that can take three arguments.
 */
public interface Action3<T1, T2, T3> extends VoidAction {
    /**
     * Uses invoke, and only Action0, Action1 and VarargsAction use call.
     */
    void invoke(T1 arg1, T2 arg2, T3 arg3);
}
