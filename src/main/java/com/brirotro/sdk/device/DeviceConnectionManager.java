package com.brirotro.sdk.device;

import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.model.Device;

import java.util.List;

/**
 * The patch the SDK is connected to, for the app's workers.
 */
public final class DeviceConnectionManager {

    private DeviceConnectionManager() {
    }

    /**
     * The first connected device DeviceHub knows, or null when none is connected.
     */
    public static Device getConnectedDevice() {
        List<Device> connected = DeviceHub.getInstance().getConnectedDeviceList();
        // Only the first entry counts. When several patches are connected, the rest are not
        // returned.
        return connected.isEmpty() ? null : connected.get(0);
    }
}
