package com.brirotro.sdk.crypto;

/**
 * Interface to receive string values.
 */
public interface StringReceiver
{
    /**
     * Called once for each string value that is delivered.
     */
    void onValue(String value);
}
