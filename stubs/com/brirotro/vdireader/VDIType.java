package com.brirotro.vdireader;

/**
 * Stands for the type constants of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it).
 */
public final class VDIType {

    private VDIType() {
    }

    public enum DEVICE_TYPE { CACHED }

    public enum TEMPERATURE_STATUS { NORMAL, WARMUP }

    public enum ABNORMAL_TEMPERATURE_STATUS { LOW_TEMPERATURE, LOW_TEMPERATURE_WARMUP }

    public enum CHARGER_BATTERY_STATUS { NORMAL, LOW }

    public enum FRAME_STATUS { REALTIME, HISTORY }
}
