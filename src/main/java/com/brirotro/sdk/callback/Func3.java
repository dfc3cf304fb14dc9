package com.brirotro.sdk.callback;

/**
 * An interface to represent a non-void method that can take three arguments.
 */
public interface Func3<T1, T2, T3, R> extends Callback2 {
    /**
     * Uses invoke, and the return type R is always the last type parameter.
     */
    R invoke(T1 arg1, T2 arg2, T3 arg3);
}
