package com.brirotro.sdk.callback;

/**
 * An interface to represent a non-void method that can take one argument.
 */
public interface Func1<T, R> extends Callback2 {
    /**
     * Keeps the name call, and Func2 through Func9 use invoke.
     */
    R call(T arg);
}
