package com.brinerio.models;

/** 
 * 
 * Holds the device battery percentage.*/

public final class DeviceCurrentBattery {
    /**
     * Any int is stored; no 0 to 100 range is enforced.
     */
    private final int deviceBatteryPercent;

    public DeviceCurrentBattery(int deviceBatteryPercent) {
        this.deviceBatteryPercent = deviceBatteryPercent;
    }
/*it will return the device battery percentage*.*/
    public final int getDeviceBatteryPercent() {
        return deviceBatteryPercent;
    }
}
