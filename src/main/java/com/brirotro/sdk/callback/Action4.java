package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method that can take four arguments.
 */
public interface Action4<T1, T2, T3, T4> extends VoidAction {
    /**
     * Uses invoke, like every fixed-arity action from Action2 upward.
     */
    void invoke(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
}
