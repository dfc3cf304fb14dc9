/*
 * Holds one vital-sign sample: device identity sits in plain fields, measured values go through
 * putData and getData under DataType keys, and extras live in a separate ordered map. A sample is
 * built empty and filled by setters, read from a formatted file record, or copied from another
 * IVitalData. The deprecated methods map older per-signal calls onto those data keys.
 */
package com.brirotro.sdk.model;

import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IDataDeserializer;
import com.brirotro.sdk.model.common.IVitalData;
import com.brirotro.sdk.utils.GSON;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SampleData extends IVitalData implements IDataDeserializer, Serializable {

    public long id;

    public String deviceName;

    public String deviceSN;

    public DeviceModel deviceModel;


    /**
     * Insertion-ordered; the copy constructor and addExtras merge into it, while setExtras
     * replaces it with the caller's own map.
     */
    public Map<String, Object> extras = new LinkedHashMap<>();

    public String deviceID;

    public Long time;

    public SampleData() {

    }

    public SampleData(DataJsonConverter.DataFormatedFile data) {
        initWithFormated(data);
    }

    /**
     * The source's extras must be non-null, since putAll throws on null. setTime is used instead
     * of a plain assignment so the time also reaches the data store.
     */
    public SampleData(IVitalData sampleData) {
        id = sampleData.getId();
        deviceID = sampleData.getDeviceID();
        deviceSN = sampleData.getDeviceSN();
        deviceName = sampleData.getDeviceName();
        deviceModel = sampleData.getDeviceModel();
        this.setTime(sampleData.getTime());
        this.extras.putAll(sampleData.getExtras());
    }

    @Deprecated
    public void setBattery(String battery) {
        // Text that is not a whole number, such as "85%", throws NumberFormatException; "85" is
        // stored as the Integer 85.
        putData(DataType.DataKey.battery, Integer.parseInt(battery));
    }

    @Deprecated
    public void setBattery(Integer battery) {
        putData(DataType.DataKey.battery, battery);
    }

    @Deprecated
    public Integer getBattery() {
        return (Integer) getData(DataType.DataKey.battery);
    }

    /**
     * @see #getAverageRR()
     */
    @Deprecated
    public Integer getAverageRr() {
        return getAverageRR();
    }

    @Deprecated
    public Integer getHr() {
        // Gives -1 instead of null when no heart rate is stored; a stored value must be an Integer
        // for the unboxing cast to work.
        int hr = -1;
        if (getData(DataType.DataKey.hr) != null) {
            hr = (int) getData(DataType.DataKey.hr);
        }
        return hr;
    }

    /**
     * @see #getRR()
     */
    @Deprecated
    public Integer getRr() {
        return getRR();
    }

    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public void setTime(Long time) {
        // Time is kept both in this field, which getTime reads, and under the time data key, so
        // the two agree only when time changes through this setter.
        this.time = time;
        this.putData(DataType.DataKey.time, time);
    }


    /**
     * @see DataKey#acc
     */
    @Deprecated
    public void setAcc(Motion[] motions) {

        // Null or empty input is ignored and leaves any earlier value under the key; setRri,
        // setEcg and setRwl follow the same rule.
        if (motions != null && motions.length > 0) {
            putData(DataKey.acc, motions);
        }
    }


    /**
     * @see #setAcc(Motion[])
     */
    @Deprecated
    public void setRri(int[] rri) {
        if (rri != null && rri.length > 0) {
            putData(DataKey.rri, rri);
        }
    }

    /**
     * @see #setAcc(Motion[])
     */
    @Deprecated
    public void setEcg(int[] ecg) {
        if (ecg != null && ecg.length > 0) {
            putData(DataKey.ecg, ecg);
        }
    }


    /**
     * @see #setAcc(Motion[])
     */
    @Deprecated
    public void setRwl(int[] rwl) {
        if (rwl != null && rwl.length > 0) {
            putData(DataKey.rwl, rwl);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public void addExtras(Map<String, Object> extras) {
        this.extras.putAll(extras);
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 系列名，如VV330
     */
    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String getDeviceID() {
        return deviceID;
    }

    @Override
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Writes the result of format() in DataJsonConverter's file layout, unlike toString, which
     * dumps this object's fields with GSON.
     */
    public String toFileString() {
        return DataJsonConverter.toFileJson(format());
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    @Override
    public SampleData clone() {
        // Copies through the copy constructor, so the new sample gets its own extras map holding
        // the same entry values.
        return new SampleData(this);
    }


    /**
     * @deprecated Use {@link DataType.DataKey} instead.
     */
    @Deprecated
    public static class DataKey extends DataType.DataKey {
    }
}
