/*
 * Holds one connected flag, set in the constructor and changeable afterwards.
 */
package com.brinerio.events;

public final class NetworkConnectionStatusChanged {
    private boolean isConnected;

    public NetworkConnectionStatusChanged(boolean isConnected){

    	this.isConnected = isConnected;
    }
/*Returns true if the network is connected*/ 
    public final boolean isConnected() {
        return this.isConnected;
    }

    /**
     * Changes this same instance, so every holder of it sees the new value.
     */
    public final void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
