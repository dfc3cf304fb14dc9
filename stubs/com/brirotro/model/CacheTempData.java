/*
 * Holds one reading of a thermometer patch: serial, raw and display temperature, time, reader
 * address, signal strength and frame status are fixed at construction, while firmware, battery
 * level and temperature status can change later.
 */
package com.brirotro.model;

import com.brirotro.vdireader.VDIType;

/**
 * Stands for the temperature reading record of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it): one reading of a
 * thermometer patch (sn) as received through a reader (macAddress).
 */
public class CacheTempData {

    private final String sn;
    private final float rawTemperature;
    private final float displayTemperature;
    private final long tempTime;
    private String patchFW;
    private int patchBatteryLevel;
    private final String macAddress;
    private final int rssi;
    private final VDIType.FRAME_STATUS frameStatus;
    private VDIType.TEMPERATURE_STATUS temperatureStatus;

    public CacheTempData(String sn, float rawTemperature, float displayTemperature, long tempTime, String patchFW,
                         int patchBatteryLevel, String macAddress, int rssi, VDIType.FRAME_STATUS frameStatus) {
        this.sn = sn;
        this.rawTemperature = rawTemperature;
        this.displayTemperature = displayTemperature;
        this.tempTime = tempTime;
        this.patchFW = patchFW;
        this.patchBatteryLevel = patchBatteryLevel;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.frameStatus = frameStatus;
    }

    public String getSN() {
        return sn;
    }

    public float getRawTemperature() {
        return rawTemperature;
    }

    public float getDisplayTemperature() {
        return displayTemperature;
    }

    public long getTempTime() {
        return tempTime;
    }

    public String getPatchFW() {
        return patchFW;
    }

    public void setPatchFW(String patchFW) {
        this.patchFW = patchFW;
    }

    public int getPatchBatteryLevel() {
        return patchBatteryLevel;
    }

    public void setPatchBatteryLevel(int patchBatteryLevel) {
        this.patchBatteryLevel = patchBatteryLevel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRSSI() {
        return rssi;
    }

    public VDIType.FRAME_STATUS getFrameStatus() {
        return frameStatus;
    }

    public void setTemperatureStatus(VDIType.TEMPERATURE_STATUS temperatureStatus) {
        this.temperatureStatus = temperatureStatus;
    }
}
