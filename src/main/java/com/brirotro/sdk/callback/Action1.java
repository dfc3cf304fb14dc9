package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method that can take one argument.
 */
public interface Action1<T> extends VoidAction {
    /**
     * Keeps the name call, and Action2 through Action9 use invoke.
     */
    void call(T arg);
}
