/*
 * Pair of firmware file names read by Gson from bin_file and dat_file; a getter returns null when
 * its key is absent.
 */
package com.brirotro.sdk.firmware;

import com.google.gson.annotations.SerializedName;

public class FirmwareFiles {
    @SerializedName( "bin_file")
    private String binFile;

    @SerializedName( "dat_file")
    private String datFile;

    public String getBinFile() {
        return binFile;
    }

    public String getDatFile() {
        return datFile;
    }
}
