/*
 * Callback pair signalling that something has started or has stopped.
 */
package com.brirotro.sdk.listener;

public interface StartStopListener {
    void onStarted();

    void onStopped();
}
