package com.brirotro.sdk.state;

/**
 * Device state side of DeviceBridge; no caller names a member of it.
 */
public interface DeviceStateListener {
}
