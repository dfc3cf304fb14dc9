package com.brirotro.sdk.callback;

/**
 * Common base of the action and function callback interfaces.
 */
public interface Callback2 {
}
