package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method that can take no arguments.
 */
public interface Action0 extends VoidAction {
    /**
     * Takes no input, so results must travel through side effects.
     */
    void call();
}
