package com.brirotro.model;

import com.brirotro.vdireader.VDIType;

/**
 * Stands for the charger information record of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it).
 */
public class ChargerInfo {

    private final String sn;
    private final String fw;
    private final VDIType.CHARGER_BATTERY_STATUS batteryStatus;
    private final float offset;
    private String macAddress;
    private int rssi;

    public ChargerInfo(String sn, String fw, VDIType.CHARGER_BATTERY_STATUS batteryStatus, float offset) {
        this.sn = sn;
        this.fw = fw;
        this.batteryStatus = batteryStatus;
        this.offset = offset;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }
}
