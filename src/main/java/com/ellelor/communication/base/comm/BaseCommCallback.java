package com.ellelor.communication.base.comm;

import java.util.Map;

/**
 * Connection state of a device: status 1 once it is connected and identified, 2 when it is gone.
 * errorID is 0 for a normal change; extras may carry more about the device or be null.
 */
public interface BaseCommCallback {

    /**
     * extras is a raw Map, so values need a cast; it may be null.
     */
    void onConnectionStateChange(String mac, String deviceType, int status, int errorID, Map extras);
}
