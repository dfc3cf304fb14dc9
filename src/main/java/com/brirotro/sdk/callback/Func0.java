package com.brirotro.sdk.callback;

import java.util.concurrent.Callable;

/**
 * An interface to represent a non-void method that can take no arguments.
 */
public interface Func0<R> extends Callback2, Callable<R> {
    /**
     * Overrides Callable.call without its throws clause, so callers need no catch.
     */
    @Override
    R call();
}
