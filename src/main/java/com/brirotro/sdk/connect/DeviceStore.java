package com.brirotro.sdk.connect;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.model.Device;

import java.util.List;

/**
 * Device Store, keeps devices together with their connect options
 */
public interface DeviceStore {

    void clear();

    void load();

    List<Device> getDevices();

    void saveDevice(Device device, BleConnectOptions connectOptions);

    void removeDevice(Device device);

    void flush();

}
