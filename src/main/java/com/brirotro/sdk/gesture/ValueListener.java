/*
 * Callback that receives one integer value, such as an event code.
 */
package com.brirotro.sdk.gesture;

public interface ValueListener {
    void onValue(int value);
}
