package com.brirotro.sdk.callback;

/**
 * An interface to represent a void method with a variable number of arguments
 * of any type.
 */
public interface VarargsAction extends VoidAction {
    /**
     * Arguments arrive untyped, so implementations must check the count and cast each one.
     */
    void call(Object... args);
}
