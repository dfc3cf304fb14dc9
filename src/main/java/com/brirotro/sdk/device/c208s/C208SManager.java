/*
 * Wraps one C208S device. The constructor rejects any Device whose model is not ChoiceMMed_C208S,
 * then fetches the shared handler from DeviceHub and casts it to Spo2DeviceMaster. Each public
 * method is synchronized on this manager and forwards to that handler. Enabling and disabling
 * notification both target the same fixed service and characteristic UUID pair.
 */
package com.brirotro.sdk.device.c208s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.Spo2DeviceMaster;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class C208SManager {

    public Device mDevice;
    public Spo2DeviceMaster masterC208S;

    public C208SManager(Device device) {
        this.mDevice = device;
        // The model check runs before the handler lookup, so a wrong model never creates a handler
        // through this constructor.
        if (mDevice.getModel() != DeviceModel.ChoiceMMed_C208S) {
            throw new RuntimeException("not a c208s device");
        }
        this.masterC208S = (Spo2DeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    public synchronized void disableNotification(Callback callback) {
        masterC208S.disableNotificationFor(callback, UUID.fromString("00001822-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb"), true);
    }

    public synchronized void enableNotification(Callback callback) {
        // Adapts the notify listener to the generic Callback; completion reports a new map whose
        // single key, enable, holds the resulting state.
        masterC208S.enableNotificationFor(new NotifyRequest.NotifyChangeListener() {
            @Override
            public void onComplete(boolean isEnable) {
                Map<String, Object> m = new HashMap<>();
                m.put("enable", isEnable);
                callback.onComplete(m);
            }

            @Override
            public void onError(int reasonCode, String message) {
                callback.onError(reasonCode, message);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        }, UUID.fromString("00001822-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb"), true);
    }

    public synchronized void readBatteryLevel(Callback callback) {
        masterC208S.readBatteryInfo(callback);
    }

    public synchronized void readDeviceInfo(Callback callback) {
        masterC208S.readDeviceInfo(callback);
    }

}
