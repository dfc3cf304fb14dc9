/*
 * Serializes a String-to-Object map to JSON text for storage and parses it back, using one Gson
 * instance that the static block builds once, with MapDeserializer bound to the map type.
 */
package com.brirotro.sdk.repository.local.database.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.model.common.MapDeserializer;

import java.lang.reflect.Type;
import java.util.Map;

public class BaseMapConverter {

    private static Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    private static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered for exactly this generic map type, so it applies when Gson
        // handles Map<String, Object> here.
        gsonBuilder.registerTypeAdapter(mapType, new MapDeserializer());
        gson = gsonBuilder.create();
    }

    public String convertToDatabaseValue(Map<String, Object> entityProperty) {
        return gson.toJson(entityProperty, mapType);
    }

    /**
     * Only a SQL NULL skips parsing; any other column text goes to Gson.
     */
    public Map<String, Object> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return gson.fromJson(databaseValue, mapType);
    }

}
