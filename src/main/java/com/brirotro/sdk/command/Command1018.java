package com.brirotro.sdk.command;

/**
 * Command type 1018, reading the device information. Only the attribute names are here: the keys
 * of the device-information map, the same set as ReadDeviceInfoCommand.DeviceInfoKey.
 */
public class Command1018 {

    /**
     * These constant names are the map keys, so a rename changes the key and breaks the match with
     * ReadDeviceInfoCommand.DeviceInfoKey.
     */
    public enum DeviceAttribute {
        manufacturer,
        model,
        ecgSamplingFrequency,
        encryption,
        magnification,
        hasHR,
        accSamplingFrequency,
        accSamplingAccuracy
    }
}
