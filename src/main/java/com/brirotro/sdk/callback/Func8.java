package com.brirotro.sdk.callback;

/**
 * An interface to represent a non-void method that can take eight arguments.
 */
public interface Func8<T1, T2, T3, T4, T5, T6, T7, T8, R> extends Callback2 {
    /**
     * Uses invoke, and the return type R is always the last type parameter.
     */
    R invoke(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6, T7 arg7, T8 arg8);
}
