package com.brirotro.sdk.callback;

/**
 * An interface to represent a non-void method with a variable number of
 * arguments of any type.
 */
public interface VarargsFunc<R> extends Callback2 {
    /**
     * Arguments arrive untyped, so implementations must check the count and cast each one.
     */
    R call(Object... args);
}
