/*
 * Maps a DeviceModel to and from its stored Integer value; null passes straight through both ways,
 * and DeviceModel.valueOf turns a stored number back into a model.
 */
package com.brirotro.sdk.repository.local.database.convert;

import com.brirotro.sdk.model.DeviceModel;

public class BaseDeviceModelConverter {

    public Integer convertToDatabaseValue(DeviceModel entityProperty) {
        return entityProperty == null ? null : entityProperty.value;
    }

    public DeviceModel convertToEntityProperty(Integer databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return DeviceModel.valueOf(databaseValue);
    }

}
