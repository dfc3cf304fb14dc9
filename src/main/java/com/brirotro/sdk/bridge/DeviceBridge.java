/*
 * Joins device event sourcing and device state listening into one bridge type.
 */
package com.brirotro.sdk.bridge;

import com.brirotro.sdk.state.DeviceStateListener;
import com.brirotro.sdk.event.DeviceEventSource;

public interface DeviceBridge extends DeviceEventSource, DeviceStateListener {
}
