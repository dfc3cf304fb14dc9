package com.brirotro.sdk.model.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a stored sample extras map back with the value types the sample keys carry (see
 * {@link IDataDeserializer#deserializeSampleData}).
 */
public class MapDeserializer implements JsonDeserializer<Map<String, Object>>, IDataDeserializer {

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A null or non-object element yields a null map rather than an exception.
        if (json == null || json.isJsonNull() || !json.isJsonObject()) {
            return null;
        }
        // typeOfT and context are passed through unchanged, so the per-key value types come from
        // deserializeSampleData.
        return deserializeSampleData(json.getAsJsonObject(), typeOfT, context);
    }
}
