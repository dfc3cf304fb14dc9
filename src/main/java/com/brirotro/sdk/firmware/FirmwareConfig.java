/*
 * Holds a firmware manifest; getManifest returns null when none was deserialized into it.
 */
package com.brirotro.sdk.firmware;

public class FirmwareConfig {

    private FirmwareManifest firmwareManifest;

    public FirmwareManifest getManifest () {
        return firmwareManifest;
    }
}
