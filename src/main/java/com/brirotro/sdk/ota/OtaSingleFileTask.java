/*
 * Sends one firmware file through the inherited VvOtaTask flow with no step logic of its own, and
 * reports needsBleConnect as false.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.model.Device;

public class OtaSingleFileTask extends VvOtaTask {

    public OtaSingleFileTask(Context context, Device device) {
        super(context, device);
    }

    @Override
    public boolean isFileSupported() {
        // A null file counts as supported. Otherwise the name must match the versioned firmware
        // pattern with major version 2 to 9.
        if (file == null
                || OTAManager.matchPatter("^(((vv|VV)[a-zA-Z0-9]{3}|BLACK_GOLD)_(BL|FW|project)|bootloader|vitalscout)_(v|V)*([2-9].\\d+.\\d+(\\.|\\d+)*).*?\\.zip$", file.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public String getTaskType() {
        return "VV330_1_BLE42_to_BLE42";
    }

    @Override
    public boolean needsBleConnect() {
        return false;
    }
}
