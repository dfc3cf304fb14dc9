/*
 * Room type converter that stores a String-to-Object map as JSON text and reads it back. It uses a
 * shared Gson built once, with DeviceMapDeserializer registered for that map type.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.model.common.DeviceMapDeserializer;

import java.lang.reflect.Type;
import java.util.Map;

public class DeviceMapConverter {

    private static Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    private static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(mapType, new DeviceMapDeserializer());
        gson = gsonBuilder.create();
    }

    /**
     * Static methods let Room call the converter without creating an instance. Room pairs this
     * method with the reverse one below by their parameter and return types.
     */
    @TypeConverter
    public static String convertToDatabaseValue(Map<String, Object> entityProperty) {
        return gson.toJson(entityProperty, mapType);
    }

    @TypeConverter
    public static Map<String, Object> convertToEntityProperty(String databaseValue) {
        // A SQL NULL maps straight to a null map without calling Gson.
        if (databaseValue == null) {
            return null;
        }
        return gson.fromJson(databaseValue, mapType);
    }

}
