package com.brirotro.sdk.callback;

/**
 * An interface to represent a non-void method that can take two arguments.
 */
public interface Func2<T1, T2, R> extends Callback2 {
    /**
     * Named invoke, unlike Func0 and Func1, which use call.
     */
    R invoke(T1 arg1, T2 arg2);
}
