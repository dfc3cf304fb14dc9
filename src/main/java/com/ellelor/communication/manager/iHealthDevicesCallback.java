package com.ellelor.communication.manager;

import java.util.Map;

/**
 * What a client of the manager hears: scan results, connection changes (status 1 connected,
 * 2 disconnected, 3 connect failed) and device notifications (an action with its JSON message).
 * Every method does nothing unless the client overrides it.
 */
public abstract class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
    }

    public void onScanFinish() {
    }

    public void onScanError(String error, long wait_second) {
    }

    /**
     * connectDevice sends status 3 with errorID 0 and a null manufactorData when a connect is
     * refused, so overrides must accept a null map.
     */
    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }

    public void onUserStatus(String username, int userStatus) {
    }
}
