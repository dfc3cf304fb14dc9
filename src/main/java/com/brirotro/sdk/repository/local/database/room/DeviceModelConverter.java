/*
 * Makes BaseDeviceModelConverter's DeviceModel-to-Integer mapping usable by Room. The overrides
 * only add the TypeConverter annotation and delegate unchanged to the base class.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.TypeConverter;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.convert.BaseDeviceModelConverter;

public class DeviceModelConverter extends BaseDeviceModelConverter {

    @TypeConverter
    @Override
    public Integer convertToDatabaseValue(DeviceModel entityProperty) {
        return super.convertToDatabaseValue(entityProperty);
    }

    @TypeConverter
    @Override
    public DeviceModel convertToEntityProperty(Integer databaseValue) {
        return super.convertToEntityProperty(databaseValue);
    }

}
