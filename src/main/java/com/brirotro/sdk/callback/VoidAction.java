package com.brirotro.sdk.callback;

/**
 * Base interface for the void actions, which take 0 to 9 arguments or varargs.
 */
public interface VoidAction extends Callback2 {
}
