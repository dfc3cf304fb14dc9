/*
 * Callback that receives a changed time value in milliseconds.
 */
package com.brirotro.sdk.listener;

public interface TimeListener {

    public void onTimeChanged(long timeInMilliseconds);
}
