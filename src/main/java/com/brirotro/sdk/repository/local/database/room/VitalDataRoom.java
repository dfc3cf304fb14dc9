/*
 * Room entity for one device reading row in the data table, built from any IVitalData through a
 * copy constructor. Rows are keyed by device ID, model and time, and the extras map is stored
 * through MapConverter.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.TypeConverters;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.IVitalData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The primary key forbids two rows with the same device, model and time. The extra unique index on
 * d_id and time also forbids two models for one device at the same time, so such an insert fails
 * even when the models differ.
 */
@Entity(
        tableName = "data",
        primaryKeys = {"d_id", "model", "time"},
        inheritSuperIndices = true,
        indices = {
                @Index(value = {"d_id", "model", "time"}, unique = true),  //防止重复数据
                @Index(value = {"d_id", "time"}, unique = true),
                @Index(value = "time", unique = false)
        })
public class VitalDataRoom extends IVitalData implements Serializable {

    @ColumnInfo(name = "id")
    public long id;

    @NotNull
    @ColumnInfo(name = "d_id")
    public String deviceID;

    @ColumnInfo(name = "d_sn")
    public String deviceSN;

    @ColumnInfo(name = "d_name")
    public String deviceName;

    @NotNull
    @TypeConverters(DeviceModelConverter.class)
    @ColumnInfo(name = "model")
    public DeviceModel deviceModel;

    @NotNull
    @ColumnInfo(name = "time")
    public long time;

    // Has no ColumnInfo, so Room names the column after the field.
    @TypeConverters(MapConverter.class)
    public Map<String, Object> extras = new LinkedHashMap<>();

    public VitalDataRoom() {
    }

    // Merges into the current map, overwriting entries that have equal keys.
    public void addExtras(Map<String, Object> map) {
        extras.putAll(map);
    }

    public String getDeviceID() {
        return deviceID;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public long getId() {
        return id;
    }

    public Long getTime() {
        return time;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setId(long id) {
        this.id = id;
    }

    // The Long argument is unboxed into the primitive field, so passing null throws
    // NullPointerException.
    public void setTime(Long time) {
        this.time = time;
    }

    // Delegates to the copy constructor below, so the clone shares the same extras map object with
    // this instance.
    @Override
    public VitalDataRoom clone() {
        return new VitalDataRoom(this);
    }

    // Copies each field from any IVitalData; VitalDataDAORoom uses it to wrap VitalData before
    // every write.
    public VitalDataRoom(IVitalData data) {
        this.id = data.getId();
        this.deviceID = data.getDeviceID();
        this.deviceSN = data.getDeviceSN();
        this.deviceName = data.getDeviceName();
        this.deviceModel = data.getDeviceModel();
        this.time = data.getTime();
        this.extras = data.getExtras();
    }
}
