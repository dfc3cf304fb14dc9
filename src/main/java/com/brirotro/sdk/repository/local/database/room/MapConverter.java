/*
 * Exposes BaseMapConverter's map-to-string conversion to Room; the TypeConverter annotations on
 * these overrides let Room store Map<String, Object> fields such as extras as one text column.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.TypeConverter;

import com.brirotro.sdk.repository.local.database.convert.BaseMapConverter;

import java.util.Map;

public class MapConverter extends BaseMapConverter {

    @TypeConverter
    @Override
    public String convertToDatabaseValue(Map<String, Object> map) {
        return super.convertToDatabaseValue(map);
    }

    @TypeConverter
    @Override
    public Map<String, Object> convertToEntityProperty(String dbData) {
        return super.convertToEntityProperty(dbData);
    }
}
