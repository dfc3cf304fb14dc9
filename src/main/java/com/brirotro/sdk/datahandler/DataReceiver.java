/*
 * Connects a device's frame callbacks to a DataHandler that it builds from the same device and
 * listener. The constructor also registers the receiver on the event bus. Each frame from onFrame
 * goes straight to handleData, and reset is forwarded to the handler unchanged. release frees the
 * handler and then undoes the bus registration, so the receiver should not be used after that
 * call.
 */
package com.brirotro.sdk.datahandler;

import com.brirotro.sdk.DataReceiveListener;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.poster.DeviceCallbacks;

public class DataReceiver implements DeviceCallbacks {

    public Device device;
    public DataReceiveListener listener;
    public DataHandler handler;


    public DataReceiver(Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.handler = new DataHandler(device,listener);
        EventBusHelper.register(this);
    }

    public void release() {
        handler.release();
        // The handler is released first, so any bus event still arriving meanwhile does not rely
        // on an unregistered receiver.
        EventBusHelper.unregister(this);
    }

    public void reset() {
        handler.reset();
    }

    @Override
    public void onFrame(byte[] frameBytes) {
        handler.handleData(frameBytes);
    }

    @Subscribe
    public void onEvent(Object obj) {
    }

}
