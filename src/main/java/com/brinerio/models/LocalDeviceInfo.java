/*
 * Holds one nullable connection status per object; it starts null and the setter accepts null to
 * clear it again.
 */
package com.brinerio.models;

import org.jetbrains.annotations.Nullable;

public final class LocalDeviceInfo {

    @Nullable
    public final DeviceConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    public final void setConnectionStatus(@Nullable DeviceConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    @Nullable
    private DeviceConnectionStatus connectionStatus;
}
