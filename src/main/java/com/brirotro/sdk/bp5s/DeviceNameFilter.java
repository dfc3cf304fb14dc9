package com.brirotro.sdk.bp5s;

/**
 * Name rules for the ECG patches: which advertised names belong to the patches (the "Vitalscout_"
 * and "ECGRec_" prefixes that DeviceInfoUtils and DataCipher strip to get the serial number), and
 * which name is a patch already waiting in its DFU bootloader.
 */
public final class DeviceNameFilter {

    /**
     * Static rules only; the class cannot be instantiated.
     */
    private DeviceNameFilter() {
    }

    public static boolean isSupported(String name) {
        // The prefixes are matched case-sensitively, and a null name is never supported.
        return name != null && (name.startsWith("Vitalscout_") || name.startsWith("ECGRec_"));
    }

    /**
     * True for the bootloader's "DfuTarg..." names (see OtaFromSecondStepTask), which take the
     * firmware without a connection to the application first.
     */
    public static boolean isDirectDfuDevice(String name) {
        return name != null && name.startsWith("DfuTarg");
    }
}
