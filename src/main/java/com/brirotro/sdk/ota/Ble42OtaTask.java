/*
 * Runs the base OTA flow unchanged and reports a fixed task type string in its log lines instead
 * of the class name.
 */
package com.brirotro.sdk.ota;

import android.content.Context;

import com.brirotro.sdk.model.Device;

public class Ble42OtaTask extends OTATask {

    public Ble42OtaTask(Context context, Device device) {
        super(context, device);
    }

    @Override
    public String getTaskType() {
        return "Standard_BLE42_to_BLE42";
    }
}
