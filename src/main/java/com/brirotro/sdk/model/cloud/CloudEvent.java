/*
 * Models a sensor or user event as an ordered map whose entries are the event fields, while the
 * database id and the event type sit in transient fields outside the map. Factory methods and
 * chained setters build an event. toRoom writes id, type and sensor id to their own CloudEventRoom
 * columns and the map as JSON, and fromRoom reverses this. All parsing goes through one shared
 * Gson with a custom map deserializer, so only the keys listed in Keys survive a read, each with a
 * fixed type.
 */
package com.brirotro.sdk.model.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.repository.local.database.room.CloudEventRoom;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes"})
public class CloudEvent extends LinkedHashMap<String, Object> {
    public static final String tag_sensorEvent = "sensorEvent";
    public static final String tag_userEvent = "userEvent";

    // Declared before the static block, so it is already set when the block registers the
    // deserializer for it; Java runs static initializers in textual order.
    public static transient Type sMapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    public static transient Gson sGson;

    static {
        // Booleans, boxed or not, go through the converter's serializer, and every Map<String,
        // Object> read through sGson goes through CloudEventExtrasMapDeserializer.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(boolean.class, new DataJsonConverter.BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new DataJsonConverter.BooleanSerializer());
        gsonBuilder.registerTypeAdapter(sMapType, new CloudEventExtrasMapDeserializer());
        // Numbers inside the extension map read back as Long (or Double when fractional), so an
        // integer is written again as it was stored.
        gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        sGson = gsonBuilder.create();
    }

    // Kept out of the map, so neither value is part of the event JSON; toRoom stores them in
    // separate columns.
    private transient long id;
    private transient String type;

    public static CloudEvent fromRoom(CloudEventRoom cloudEvent) {
        CloudEvent event = new CloudEvent();

        event.setId(cloudEvent.id);
        event.setType(cloudEvent.type);
        // The event column must hold a JSON object, and any fields it has beyond the known keys
        // are dropped here.
        event.putAll(sGson.fromJson(cloudEvent.event, sMapType));

        return event;
    }

    public static CloudEvent sensorEvent(String sensorId, long time) {
        return new CloudEvent().setType(tag_sensorEvent).setSensorId(sensorId).setTime(time);
    }

    public static CloudEventRoom toRoom(CloudEvent cloudEvent) {
        CloudEventRoom cloudEventRoom = new CloudEventRoom();
        cloudEventRoom.id = cloudEvent.getId();
        cloudEventRoom.type = cloudEvent.getType();
        cloudEventRoom.sensorId = cloudEvent.getSensorId();
        // The sensor id goes to its own column and also stays inside the JSON; it is null when
        // never set.
        cloudEventRoom.event = sGson.toJson(cloudEvent);
        return cloudEventRoom;
    }

    public static CloudEvent userEvent(String sensorId, long start, long end, String description) {
        // A user event gets start, end and description but no time entry, so calling getTime on it
        // throws.
        return new CloudEvent().setType(tag_userEvent).setSensorId(sensorId).setStart(start).setEnd(end).setDescription(description);
    }

    // Uses the same deserializer, so the returned map holds only the known keys.
    public static Map<String, Object> fromJson(String json) {
        return sGson.fromJson(json, sMapType);
    }

    public String getDescription() {
        return getValue(Keys.description);
    }

    // Like the other long and int getters, this unboxes the entry and throws NullPointerException
    // when the key is absent, because getValue then returns null.
    public long getEndTime() {
        return getValue(Keys.end);
    }

    public Map<String, Object> getExtension() {
        // After a round trip through fromRoom, this value is a Map whose numbers come back as
        // Long, or Double when fractional.
        return getValue(Keys.extension);
    }

    public long getId() {
        return id;
    }

    public int getManual() {
        return getValue(Keys.manual);
    }

    public String getProjectId() {
        return getValue(Keys.projectId);
    }

    public long getRecordTime() {
        return getValue(Keys.recordTime);
    }

    public String getSensorId() {
        return getValue(Keys.sensorId);
    }

    public long getStartTime() {
        return getValue(Keys.start);
    }

    public String getSubjectId() {
        return getValue(Keys.subjectId);
    }

    public String getSubtype() {
        return getValue(Keys.subtype);
    }

    public long getTime() {
        return getValue(Keys.time);
    }

    public String getType() {
        return type;
    }

    // The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
    // assignment. A missing key and a key mapped to null both give null.
    public <T> T getValue(String key) {
        if (containsKey(key)) {
            return (T) get(key);
        }
        return null;
    }

    public CloudEvent setDescription(String description) {
        put(Keys.description, description);
        return this;
    }

    public CloudEvent setEnd(long time) {
        put(Keys.end, time);
        return this;
    }

    public CloudEvent setExtension(Map<String, Object> extension) {
        put(Keys.extension, extension);
        return this;
    }

    public CloudEvent setId(long id) {
        this.id = id;
        return this;
    }

    public CloudEvent setManual(int flag) {
        put(Keys.manual, flag);
        return this;
    }

    public CloudEvent setProjectId(String projectId) {
        put(Keys.projectId, projectId);
        return this;
    }

    public CloudEvent setRecordTime(long recordTime) {
        put(Keys.recordTime, recordTime);
        return this;
    }

    public CloudEvent setSensorId(String sensorId) {
        put(Keys.sensorId, sensorId);
        return this;
    }

    public CloudEvent setStart(long time) {
        put(Keys.start, time);
        return this;
    }

    public CloudEvent setSubjectId(String subjectId) {
        put(Keys.subjectId, subjectId);
        return this;
    }

    public CloudEvent setSubtype(String subtype) {
        put(Keys.subtype, subtype);
        return this;
    }

    public CloudEvent setTime(long time) {
        // Boxed to Long, the type getTime casts back to.
        put(Keys.time, time);
        return this;
    }

    public CloudEvent setType(String type) {
        this.type = type;
        return this;
    }

    public String toJson() {
        return sGson.toJson(this);
    }

    // Map keys for the event entries; the deserializer reads these keys and no others.
    public interface Keys {
        String description = "description";
        String end = "end";
        String extension = "extension";

        // 标识是否是手动点的
        String manual = "manual";

        String projectId = "projectId";

        // extension key
        String recordTime = "recordTime";

        String sensorId = "sensorId";
        String start = "start";
        String subjectId = "subjectId";
        String subtype = "subtype";
        String time = "time";
    }

    public interface SubTypes {
        String BatteryLow = "BatteryLow";
        String Connect = "Connect";
        String Disconnect = "Disconnect";
        String FlashClear = "FlashClear";
        String LeadOff = "LeadOff";
    }

    /**
     * 区分不同类型事件的 Map
     */
    public static class CloudEventExtrasMapDeserializer implements JsonDeserializer<Map<String, Object>> {
        /**
         * Copies only the keys named in Keys: ids, description and subtype as strings; start, end,
         * time and recordTime as long; manual as int. Any other key is dropped. A JSON string "42"
         * under start still reads as 42L, because getAsLong parses numeric strings.
         */
        @Override
        public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) return null;

            // Input that is not a JSON object, such as an array, makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject == null || jsonObject.isJsonNull()) return null;

            // A HashMap does not keep field order, so fromRoom copies the entries into the event
            // in whatever order this map yields.
            Map<String, Object> map = new HashMap<>();
            if (jsonObject.has(Keys.projectId)) {
                map.put(Keys.projectId, jsonObject.get(Keys.projectId).getAsString());
            }
            if (jsonObject.has(Keys.sensorId)) {
                map.put(Keys.sensorId, jsonObject.get(Keys.sensorId).getAsString());
            }
            if (jsonObject.has(Keys.subjectId)) {
                map.put(Keys.subjectId, jsonObject.get(Keys.subjectId).getAsString());
            }

            if (jsonObject.has(Keys.start)) {
                map.put(Keys.start, jsonObject.get(Keys.start).getAsLong());
            }
            if (jsonObject.has(Keys.end)) {
                map.put(Keys.end, jsonObject.get(Keys.end).getAsLong());
            }

            if (jsonObject.has(Keys.time)) {
                map.put(Keys.time, jsonObject.get(Keys.time).getAsLong());
            }
            if (jsonObject.has(Keys.description)) {
                map.put(Keys.description, jsonObject.get(Keys.description).getAsString());
            }
            if (jsonObject.has(Keys.subtype)) {
                map.put(Keys.subtype, jsonObject.get(Keys.subtype).getAsString());
            }
            // Read through the context so nested values use the same sGson settings; an extension
            // that is not an object makes getAsJsonObject throw.
            if (jsonObject.has(Keys.extension)) {
                // Converted to a Map so getExtension can return it after a round trip.
                map.put(Keys.extension, context.deserialize(jsonObject.get(Keys.extension).getAsJsonObject(),
                        new TypeToken<LinkedHashMap<String, Object>>() {
                        }.getType()));
            }
            if (jsonObject.has(Keys.recordTime)) {
                map.put(Keys.recordTime, jsonObject.get(Keys.recordTime).getAsLong());
            }
            // Read back as an Integer, matching the boxed int that setManual stores, so the cast
            // in getManual still holds after a round trip.
            if (jsonObject.has(Keys.manual)) {
                map.put(Keys.manual, jsonObject.get(Keys.manual).getAsInt());
            }

            return map;
        }
    }
}
