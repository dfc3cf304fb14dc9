/*
 * Holds one connected flag, set at construction and changeable through setConnected, the same
 * shape as NetworkConnectionStatusChanged.
 */
package com.brinerio.models;

public final class CloudStatusUpdated  {
    private boolean isConnected;

    public CloudStatusUpdated(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public final boolean isConnected() {
        return isConnected;
    }

    public final void setConnected(boolean connected) {
        isConnected = connected;
    }

    
}
