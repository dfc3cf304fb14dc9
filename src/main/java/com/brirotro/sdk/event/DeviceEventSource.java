package com.brirotro.sdk.event;

/**
 * Device event side of DeviceBridge; no caller names a member of it.
 */
public interface DeviceEventSource {
}
