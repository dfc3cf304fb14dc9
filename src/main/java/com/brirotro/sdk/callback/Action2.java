package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method that can take two arguments.
 */
public interface Action2<T1, T2> extends VoidAction {
    /**
     * Named invoke, unlike Action0 and Action1, which use call.
     */
    void invoke(T1 arg1, T2 arg2);
}
