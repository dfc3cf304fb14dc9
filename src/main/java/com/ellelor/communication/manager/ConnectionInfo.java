package com.ellelor.communication.manager;

/** How a product type is reached. */
public class ConnectionInfo {

    public enum ConnectionType {
        BT,
        BLE,
        MIX,
        WIFI,
        USB,
        BLE_IF_SUPPORT,
        OTHER,
    }
}
