/*
 * Keeps the device and listener it was built with for the frame pipeline that DataReceiver drives
 * through handleData, reset and release.
 */
package com.brirotro.sdk.datahandler;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.model.Device;

public class DataHandler {

    public Device device;
    public DataReceiveListener listener;

    public DataHandler(Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public void handleData(byte[] bytes) {

    }

    public void reset() {

    }

    public void release() {

    }
}
