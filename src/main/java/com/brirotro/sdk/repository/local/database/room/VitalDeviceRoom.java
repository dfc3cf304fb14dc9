/*
 * Maps one VitalDevice to a device table row and back. The constructor copies each model field
 * into a column, and toVitalDevice builds a fresh model from the row. The composite key is
 * deviceID plus deviceModel, so two rows may share an id when their models differ. deviceModel and
 * extras pass through type converters on their way to and from their columns.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.TypeConverters;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.util.Map;

/**
 * A row of the device table (schema of DatabaseManager_Room's 1 to 2 migration): one device per
 * id and model.
 */
@Entity(
        tableName = "device",
        primaryKeys = {"d_id", "d_model"},
        indices = {@Index(value = {"d_id", "d_model"}, unique = true)})
public class VitalDeviceRoom {

    // This column is not part of the key and has no auto-generation, so the value copied from the
    // model is stored exactly as given.
    @ColumnInfo(name = "id")
    public long id;

    @NonNull
    @ColumnInfo(name = "d_id")
    public String deviceID = "";

    @ColumnInfo(name = "d_sn")
    public String deviceSN;

    @ColumnInfo(name = "d_name")
    public String deviceName;

    @NonNull
    @TypeConverters(DeviceModelConverter.class)
    @ColumnInfo(name = "d_model")
    public DeviceModel deviceModel;

    @ColumnInfo(name = "hw_v")
    public String hwVersion;

    @ColumnInfo(name = "fw_v")
    public String fwVersion;

    @TypeConverters(DeviceMapConverter.class)
    @ColumnInfo(name = "info")
    public Map<String, Object> extras;

    public VitalDeviceRoom() {
    }

    // Every field is copied by reference, so extras is the same map instance the model holds;
    // changing one map changes the other.
    public VitalDeviceRoom(VitalDevice device) {
        id = device.getId();
        deviceID = device.getDeviceID();
        deviceSN = device.getDeviceSN();
        deviceName = device.getDeviceName();
        deviceModel = device.getDeviceModel();
        hwVersion = device.getHwVersion();
        fwVersion = device.getFwVersion();
        extras = device.getExtras();
    }

    public VitalDevice toVitalDevice() {
        VitalDevice device = new VitalDevice();
        device.setId(id);
        device.setDeviceID(deviceID);
        device.setDeviceSN(deviceSN);
        device.setDeviceName(deviceName);
        device.setDeviceModel(deviceModel);
        device.setHwVersion(hwVersion);
        device.setFwVersion(fwVersion);
        // A null info column leaves the model's extras as VitalDevice's constructor set them,
        // rather than overwriting them with null.
        if (extras != null) {
            device.setExtras(extras);
        }
        return device;
    }
}
