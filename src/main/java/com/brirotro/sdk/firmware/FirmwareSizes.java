/*
 * Firmware file pair extended with bootloader and softdevice sizes read from bl_size and sd_size;
 * a missing key leaves its size at 0.
 */
package com.brirotro.sdk.firmware;

import com.google.gson.annotations.SerializedName;

public class FirmwareSizes extends FirmwareFiles {

    @SerializedName( "bl_size")
    private int blSize;

    @SerializedName( "sd_size")
    private int sdSize;

    public int getBlSize() {
        return blSize;
    }

    public int getSdSize() {
        return sdSize;
    }
}
