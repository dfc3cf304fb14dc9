package com.brirotro.sdk.control;

/**
 *@description - Basic callback of methods with return 
 */
public interface ValueCallback<T> {
    /**
     * Receives the single result of an operation; the value may be any type the caller chooses.
     */
    void accept(T value);
}
