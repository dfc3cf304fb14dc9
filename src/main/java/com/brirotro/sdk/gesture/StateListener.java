/*
 * Callback that receives an integer state value from the dispatcher's onState.
 */
package com.brirotro.sdk.gesture;

public interface StateListener {
    void onState(int state);
}
