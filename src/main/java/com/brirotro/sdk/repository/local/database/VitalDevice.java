/*
 * Holds the stored form of a device. It is filled either from a live Device or copied from any
 * IVitalDevice, and after that each field is read and set on its own. The extras map starts as an
 * empty LinkedHashMap, so keys keep their insertion order. Both copying constructors add the
 * source's entries to this map rather than taking over the source map.
 */
package com.brirotro.sdk.repository.local.database;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.IVitalDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A saved device as the device DAO hands it out: identity, model, versions and the extras
 * (connect options and the like) kept with it.
 */
public class VitalDevice implements IVitalDevice {
    /**
     * The row id. It stays 0 when built from a Device, and is copied when built from an
     * IVitalDevice.
     */
    private long id;
    private String deviceID;
    private String deviceSN;
    private String deviceName;
    private DeviceModel deviceModel;
    private String hwVersion;
    private String fwVersion;
    /**
     * Starts empty, but setExtras can later swap in another map.
     */
    private Map<String, Object> extras = new LinkedHashMap<>();

    public VitalDevice() {
    }

    public VitalDevice(Device device) {
        deviceID = device.getId();
        deviceSN = device.getSn();
        deviceName = device.getName();
        deviceModel = device.getModel();
        hwVersion = device.getHwVersion();
        fwVersion = device.getFwVersion();
        if (device.getExtras() != null) {
            // Only the entries are copied, so a mutable value is still shared with the Device. A
            // null extras map on the source leaves this map empty.
            extras.putAll(device.getExtras());
        }
    }

    public VitalDevice(IVitalDevice device) {
        id = device.getId();
        deviceID = device.getDeviceID();
        deviceSN = device.getDeviceSN();
        deviceName = device.getDeviceName();
        deviceModel = device.getDeviceModel();
        hwVersion = device.getHwVersion();
        fwVersion = device.getFwVersion();
        if (device.getExtras() != null) {
            extras.putAll(device.getExtras());
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /**
     * Writes into whichever map is current, including one handed in through setExtras.
     */
    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getDeviceID() {
        return deviceID;
    }

    @Override
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public String getDeviceSN() {
        return deviceSN;
    }

    @Override
    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        // Keeps the caller's map itself, so later changes on either side show on both.
        this.extras = extras;
    }

    @Override
    public Map<String, Object> getExtras() {
        // Returns the live map, not a copy.
        return extras;
    }

    @Override
    public String getHwVersion() {
        return hwVersion;
    }

    @Override
    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    @Override
    public String getFwVersion() {
        return fwVersion;
    }

    @Override
    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }
}
