/*
 * Subclass of Bp5sDeviceMaster that adds one log tag constant and passes its constructor arguments
 * straight through.
 */
package com.brirotro.sdk.bp5s;

import android.content.Context;

import com.brirotro.sdk.model.Device;

public class Bp5cDeviceConnection extends Bp5sDeviceMaster {

    public static final String tag2 = "DeviceMaster_BP5C";

    public Bp5cDeviceConnection(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }
}
