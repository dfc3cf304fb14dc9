/*
 * A value object for one over-the-air update step on a device, stamped with wall-clock
 * milliseconds at construction. event takes any string, such as the four OTA_ constants, and
 * nothing checks it.
 */
package com.brirotro.sdk.common.ble.connect.event;

public class OTAEvent {
    public static final String OTA_START = "OTA_START";
    public static final String OTA_ERROR = "OTA_ERROR";
    public static final String OTA_COMPLETE = "OTA_COMPLETE";
    public static final String OTA_CANCEL = "OTA_CANCEL";

    public String mac;
    public String event;
    public long time;

    public OTAEvent(String mac, String event) {
        this.mac = mac;
        this.event = event;
        this.time = System.currentTimeMillis();
    }
    @Override
    public String toString() {
        return "OTAEvent{" + "mac='" + mac + '\'' + ", event='" + event + '\'' + ", time=" + time + '}';
    }
}
