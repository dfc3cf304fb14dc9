package com.brirotro.vdireaderimpl;

/**
 * Stands for the BLE thermometer scanner of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it); the app reads only its scan interval.
 */
public class VDIBleThermometer {

    /** Milliseconds between two scans of a thermometer. */
    public static long scanInterval = 1000L;
}
