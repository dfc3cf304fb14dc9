/*
 * Firmware version strings shared as named constants.
 */
package com.brirotro.sdk.patch;

public interface FirmwareVersions {

    String VERSION_2_0_1_0010 = "2.0.1.0010";
    String VERSION_2_1_0_0007 = "2.1.0.0007";
    String VERSION_2_2_0_0039 = "2.2.0.0039";
}
