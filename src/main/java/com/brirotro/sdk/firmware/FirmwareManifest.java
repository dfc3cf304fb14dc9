/*
 * Describes the firmware images available for an update as FirmwareFiles entries deserialized by
 * Gson. getPreferredFirmware picks one image by a fixed priority, and hasSplitFirmware tells
 * whether any of the three split variants is present. Bootloader, softdevice and
 * softdevice_bootloader entries are returned as read.
 */
package com.brirotro.sdk.firmware;

import com.google.gson.annotations.SerializedName;

public class FirmwareManifest {
    /**
     * Normal firmware bin file and dat file.
     */
    private FirmwareFiles combinedFirmware;


    /**
     * Split firmware(softdevice, application, bootloader).
     */
    @SerializedName( "bootloader_application")
    private FirmwareFiles bootloaderApplicationFirmware;

    @SerializedName( "softdevice_application")
    private FirmwareFiles softdeviceApplicationFirmware;

    @SerializedName( "softdevice_bootloader_application")
    private FirmwareFiles softdeviceBootloaderApplicationFirmware;


    /**
     * Bootloader firmware bin file and dat file.
     */
    private FirmwareFiles bootloaderFirmware;

    /**
     * Softdevice firmware bin file and dat file.
     */
    private FirmwareFiles softdeviceFirmware;

    /**
     * Uses FirmwareSizes, so this entry carries file names plus bootloader and softdevice sizes.
     */
    @SerializedName( "softdevice_bootloader" )
    private FirmwareSizes softdeviceBootloaderSizes;

    /**
     * Get preferred firmware bin file and dat file.
     */
    public FirmwareFiles getPreferredFirmware() {
        // Priority runs combined, then softdevice plus application, then bootloader plus
        // application, then the last split entry, which may itself be null. A manifest with only
        // bootloader_application returns that entry.
        if (combinedFirmware != null)
            return combinedFirmware;
        if (softdeviceApplicationFirmware != null)
            return softdeviceApplicationFirmware;
        if (bootloaderApplicationFirmware != null)
            return bootloaderApplicationFirmware;
        return softdeviceBootloaderApplicationFirmware;
    }

    public FirmwareFiles getBootloaderFirmware() {
        return bootloaderFirmware;
    }

    public FirmwareSizes getSoftdeviceBootloaderSizes() {
        return softdeviceBootloaderSizes;
    }

    public FirmwareFiles getSoftdeviceFirmware() {
        return softdeviceFirmware;
    }

    public boolean hasSplitFirmware() {
        // True when at least one of the three split entries is present; a manifest with only the
        // combined entry gives false.
        return !(bootloaderApplicationFirmware == null && softdeviceApplicationFirmware == null && softdeviceBootloaderApplicationFirmware == null);
    }
}
