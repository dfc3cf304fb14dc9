/*
 * Holds a device's id, name, signal strength and an open-ended extras map, which stores device
 * info under DeviceInfoKey names. The typed getters and setters for model, sn, product type and
 * channel number all go through getExtraInfo and putExtraInfo. The deprecated accessors pass this
 * device to DeviceInfoUtils. Equality and the hash code use only the id, so devices with the same
 * id but different extras are equal. clone gives the copy its own extras map, while the copy
 * constructor shares the source's map.
 */
package com.brirotro.sdk.model;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.utils.GSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Device info is kept in {@link #extras};
 * use {@link DeviceInfoUtils} to read it.
 */
public class Device implements Serializable, Cloneable {

    /**
     * Changing this value makes previously serialized devices fail to deserialize.
     */
    private static final long serialVersionUID = 8510538838259227820L;

    private String id;
    private String name;
    /**
     * Constructors without an rssi argument, including the JSON constructor, leave this at -100.
     */
    private int rssi = -100;
    /**
     * If this is null, getExtraInfo, putExtraInfo and putExtras throw NullPointerException.
     */
    private Map<String, Object> extras;

    /**
     * Starts with an empty mutable HashMap, so putExtraInfo works at once.
     */
    public Device(String id, String name, int rssi) {
        this(id, name, rssi, new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    public Device(String id, String name, String json) {
        // Values in extras come out of the JSON parser as it typed them, so the model may be a
        // String and the product type a non-Integer number; getModel and getProductType convert
        // these.
        this.id = id;
        this.name = name;
        this.extras = GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public Device(String id, String name, Map<String, Object> extras) {
        this(id, name, -100, extras);
    }

    public Device(String id, String name, int rssi, Map<String, Object> extras) {
        this.id = id;
        this.name = name;
        this.rssi = rssi;
        this.extras = extras;
    }

    /**
     * The new device gets the same extras map object, so a write through either device shows in
     * both; clone gives an independent map.
     */
    public Device(Device device) {
        this(device.id, device.name, device.rssi, device.getExtras());
    }

    //=========================id=========================//

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    //=========================name=========================//

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //=========================rssi=========================//

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    //=========================extras=========================//

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    //=========================model=========================//

    public DeviceModel getModel() {
        // A device read back from JSON (the server's stored extras) carries the model's name.
        if (getExtraInfo(DeviceInfoKey.model) instanceof String) setModel((String) getExtraInfo(DeviceInfoKey.model));
        // Returns null when no model is stored. After the conversion above, the stored value is a
        // DeviceModel.
        return getExtraInfo(DeviceInfoKey.model);
    }

    /**
     * A null model is dropped by putExtraInfo, so this cannot clear a model already stored.
     */
    public void setModel(DeviceModel model) {
        putExtraInfo(DeviceInfoKey.model, model);
    }

    public void setModel(String platform) {
        // valueOf needs the exact, case-sensitive constant name. A null or unmatched name throws,
        // and the catch then stores DeviceModel.Unknown, which replaces the string.
        try {
            putExtraInfo(DeviceInfoKey.model, DeviceModel.valueOf(platform));
        } catch (Exception e) {
            putExtraInfo(DeviceInfoKey.model, DeviceModel.Unknown);
        }
    }

    //=========================sn=========================//

    public String getSn() {
        // Returns null when the key is absent.
        return getExtraInfo(DeviceInfoKey.sn);
    }

    public void setSn(String sn) {
        putExtraInfo(DeviceInfoKey.sn, sn);
    }

    //=========================productType=========================//

    public Integer getProductType() {
        // A missing product type is reported as 0. A value that Gson has parsed as a Double is
        // read through Number.
        Object productType = getExtraInfo(DeviceInfoKey.productType);
        // A stored value that is not a Number throws ClassCastException here.
        return productType == null ? 0 : ((Number) productType).intValue();
    }

    public void setProductType(Integer productType) {
        // A null argument is ignored, so an existing product type stays.
        putExtraInfo(DeviceInfoKey.productType, productType);
    }

    //=========================channelNumber=========================//

    public String getChannelNumber() {
        return getExtraInfo(DeviceInfoKey.channelNumber);
    }

    public void setChannelNumber(String channelNumber) {
        putExtraInfo(DeviceInfoKey.channelNumber, channelNumber);
    }

    //=========================helpers=========================//

    public <T> T getExtraInfo(String key) {
        // An empty map returns null, as a missing key does. The unchecked cast means a type
        // mismatch surfaces as ClassCastException where the caller uses the value.
        if (!getExtras().isEmpty()) {
            return getExtras().get(key) != null ? (T) getExtras().get(key) : null;
        }
        return null;
    }

    public <T> void putExtraInfo(String key, T value) {
        // Null values are never stored, so setters cannot remove an entry, and a null from
        // getExtraInfo always means the key is absent.
        if (value != null) {
            getExtras().put(key, value);
        }
    }

    public void putExtras(Map<String, Object> newValues) {
        // putAll skips the null filter of putExtraInfo, so null values in newValues are stored as
        // given.
        extras.putAll(newValues);
    }

    @Override
    public String toString() {
        // Extras are not printed.
        return "Device{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", rssi=" + rssi + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        // A null id on this device throws NullPointerException.
        return id.equals(device.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    //=========================deprecated=========================//

    @Deprecated
    public int getSamplingFrequency() {
        // Reads the same value as getEcgSamplingFrequency.
        return getEcgSamplingFrequency();
    }

    @Deprecated
    public void setSamplingFrequency(int samplingFrequency) {
        setEcgSamplingFrequency(samplingFrequency);
    }

    @Deprecated
    public Map<String, Object> getDeviceInfo() {
        // Returns the live extras map, not a copy.
        return getExtras();
    }

    @Deprecated
    public void setDeviceInfo(Map<String, Object> deviceInfo) {
        setExtras(deviceInfo);
    }

    @Deprecated
    public String getFwVersion() {
        return DeviceInfoUtils.getFwVersion(this);
    }

    @Deprecated
    public void setFwVersion(String fwVersion) {
        DeviceInfoUtils.setFwVersion(this, fwVersion);
    }

    @Deprecated
    public String getHwVersion() {
        return DeviceInfoUtils.getHwVersion(this);
    }

    @Deprecated
    public void setHwVersion(String hwVersion) {
        DeviceInfoUtils.setHwVersion(this, hwVersion);
    }

    @Deprecated
    public int getEcgSamplingFrequency() {
        return DeviceInfoUtils.getEcgSamplingFrequency(this);
    }

    @Deprecated
    public void setEcgSamplingFrequency(int samplingFrequency) {
        DeviceInfoUtils.setEcgSamplingFrequency(this, samplingFrequency);
    }

    @Deprecated
    public int getAccSamplingFrequency() {
        return DeviceInfoUtils.getAccSamplingFrequency(this);
    }

    @Deprecated
    public void setAccSamplingFrequency(int accSamplingFrequency) {
        DeviceInfoUtils.setAccSamplingFrequency(this, accSamplingFrequency);
    }

    @Deprecated
    public int getAccSamplingAccuracy() {
        return DeviceInfoUtils.getAccSamplingAccuracy(this);
    }

    @Deprecated
    public void setAccSamplingAccuracy(int accSamplingAccuracy) {
        DeviceInfoUtils.setAccSamplingAccuracy(this, accSamplingAccuracy);
    }

    @Deprecated
    public String getManufacturer() {
        return DeviceInfoUtils.getManufacturer(this);
    }

    @Deprecated
    public void setManufacturer(String manufacturer) {
        DeviceInfoUtils.setManufacturer(this, manufacturer);
    }

    @Deprecated
    public boolean hasHR() {
        return DeviceInfoUtils.hasHR(this);
    }

    @Deprecated
    public void setHasHR(boolean hasHR) {
        DeviceInfoUtils.setHasHR(this, hasHR);
    }

    @Deprecated
    public boolean isEncryption() {
        return DeviceInfoUtils.isEncryption(this);
    }

    @Deprecated
    public void setEncryption(boolean encryption) {
        DeviceInfoUtils.setEncryption(this, encryption);
    }

    @Deprecated
    public int getMagnification() {
        return DeviceInfoUtils.getMagnification(this);
    }

    @Deprecated
    public void setMagnification(int magnification) {
        DeviceInfoUtils.setMagnification(this, magnification);
    }

    @Deprecated
    public boolean isVV330_1() {
        return DeviceInfoUtils.isVV330_1(this);
    }

    @Deprecated
    public boolean isVV330() {
        return DeviceInfoUtils.isVV330(this);
    }

    @Deprecated
    public boolean isVV200() {
        return DeviceInfoUtils.isVV200(this);
    }

    @Deprecated
    public boolean isVV310() {
        return DeviceInfoUtils.isVV310(this);
    }

    @Deprecated
    public boolean isVVBP() {
        return DeviceInfoUtils.isVVBP(this);
    }

    @Deprecated
    public boolean isVV340() {
        return DeviceInfoUtils.isVV340(this);
    }

    @NonNull
    @Override
    public Device clone() {
        Device device;
        try {
            // super.clone is shallow, so the copy is given its own extras map before the entries
            // are copied below.
            device = (Device) super.clone();
            device.setExtras(new HashMap<>());
        } catch (CloneNotSupportedException e) {
            // Builds the copy from scratch; the lines below then fill in the same fields and
            // entries either way.
            device = new Device(this.id, this.name, this.rssi);
        }
        device.setId(this.id);
        device.setName(this.name);
        device.setRssi(this.rssi);
        // Only the map is new: each value object is shared with the original, so a mutable value
        // such as a nested map changes in both.
        for (Map.Entry<String, Object> entry : getExtras().entrySet()) {
            device.putExtraInfo(entry.getKey(), entry.getValue());
        }
        return device;
    }

}
