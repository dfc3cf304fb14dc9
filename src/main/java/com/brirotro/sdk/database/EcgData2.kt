/*
 * Defines the Room row for one ECG sample in the ecg_data table and maps the nullable IVitalData
 * getters and setters onto its non-null properties. The device model and the extras map are stored
 * through type converters; the other fields are plain columns.
 */
package com.brirotro.sdk.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters

import com.brirotro.sdk.model.DeviceModel
import com.brirotro.sdk.model.common.IVitalData
import com.brirotro.sdk.repository.local.database.room.DeviceModelConverter

import java.io.Serializable

/**
 * The time column is both the primary key and a unique index, so the table holds at most one row
 * per time value; the id column is not a key.
 */
@Entity(
    tableName = "ecg_data",
    indices = [(Index(value = ["time"], unique = true))],
    primaryKeys = ["time"],
    inheritSuperIndices = true
)
data class EcgData(
    @ColumnInfo(name = "id") var ecgId: Long,
    @ColumnInfo(name = "device_id") var ecgDeviceID: String,
    @ColumnInfo(name = "device_sn") var ecgDeviceSN: String,
    @ColumnInfo(name = "device_name") var ecgDeviceName: String,
    @ColumnInfo(name = "model") @TypeConverters(DeviceModelConverter::class) var ecgDeviceModel: DeviceModel,
    @ColumnInfo(name = "time") var ecgTime: Long,
    @ColumnInfo(name = "extras") @TypeConverters(ExtrasConverter::class) var ecgExtras: HashMap<String, Any> = HashMap(),
    @ColumnInfo(name = "lastRetrieveAt") var sentAt: Long?
) : IVitalData(), Serializable {
    override fun getId(): Long {
        getExtras()
        return ecgId
    }

    override fun setId(id: Long) {
        this.ecgId = id
    }

    override fun getDeviceID(): String? {
        return this.ecgDeviceID
    }

    // Setters like this one take a nullable value to match IVitalData but assert it with !!, so
    // passing null throws a NullPointerException.
    override fun setDeviceID(deviceID: String?) {
        this.ecgDeviceID = deviceID!!
    }

    override fun getDeviceSN(): String? {
        return this.ecgDeviceSN
    }

    override fun setDeviceSN(deviceSN: String?) {
        this.ecgDeviceSN = deviceSN!!
    }

    override fun getDeviceName(): String? {
        return this.ecgDeviceName
    }

    override fun setDeviceName(deviceName: String?) {
        this.ecgDeviceName = deviceName!!
    }

    override fun getDeviceModel(): DeviceModel? {
        return this.ecgDeviceModel
    }

    override fun setDeviceModel(deviceModel: DeviceModel?) {
        this.ecgDeviceModel = deviceModel!!
    }

    override fun getTime(): Long? {
        return this.ecgTime
    }

    override fun setTime(time: Long?) {
        this.ecgTime = time!!
    }

    override fun getExtras(): Map<String, Any>? {
        return ecgExtras
    }

    // The map is cast, not copied, so anything but a HashMap throws ClassCastException, and later
    // changes to the caller's map show up in this record.
    override fun setExtras(extras: Map<String, Any>?) {
        this.ecgExtras = extras as HashMap<String, Any>
    }

    // Keys already present are overwritten by the incoming values, and the same HashMap cast
    // applies.
    override fun addExtras(extras: Map<String, Any>?) {
        this.ecgExtras.putAll(extras as HashMap<String, Any>)
    }
}
