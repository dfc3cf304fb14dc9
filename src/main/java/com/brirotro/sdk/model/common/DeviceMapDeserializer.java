/*
 * Turns a JSON object into a map that keeps the JSON's key order, choosing each value's Java type
 * from its JSON shape and its key. The loop in deserialize stores nulls as they are. An object
 * under the options key goes to the context as BleConnectOptions, primitives go through toValue,
 * and arrays and other objects are left to Gson's Object handling.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a saved device's extras back: the connect options saved under "options" as
 * {@link BleConnectOptions}, strings and booleans as they are, numbers as Long when whole and
 * Double otherwise, and nested values as Gson reads them into Object.
 */
public class DeviceMapDeserializer implements JsonDeserializer<Map<String, Object>> {

    public static final String KEY_OPTIONS = "options";

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Anything but a JSON object, including an array or JSON null, gives null rather than an
        // empty map.
        if (json == null || json.isJsonNull() || !json.isJsonObject()) {
            return null;
        }
        // LinkedHashMap keeps the keys in the order they appear in the JSON object.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (KEY_OPTIONS.equals(entry.getKey()) && value.isJsonObject()) {
                map.put(entry.getKey(), context.deserialize(value, BleConnectOptions.class));
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), toValue(value.getAsJsonPrimitive()));
            } else {
                map.put(entry.getKey(), context.deserialize(value, Object.class));
            }
        }
        return map;
    }

    private static Object toValue(JsonPrimitive primitive) {
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            // A whole, finite value in long range becomes Long, so 42 comes back as 42L while 2.5
            // stays the Double 2.5; NaN fails the rint test and also stays Double.
            if (number == Math.rint(number) && !Double.isInfinite(number)
                    && number >= Long.MIN_VALUE && number <= Long.MAX_VALUE) {
                return primitive.getAsLong();
            }
            return number;
        }
        return primitive.getAsString();
    }
}
