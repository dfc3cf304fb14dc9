package com.brirotro.sdk.repository.local.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.TypeConverters;

import java.util.Map;

/**
 * A row of the log_event table (created by DatabaseManager_Room's 4 to 5 migration): one device or
 * command event, keyed by its time and type.
 */
@Entity(
        tableName = "log_event",
        primaryKeys = {"timestamp", "eventType"},
        indices = {@Index(value = {"timestamp", "eventType"}, unique = true)})
public class LogEvent {

    public long timestamp;

    public String deviceID;

    // Part of the primary key, so it must not be null; it starts empty.
    @NonNull
    public String eventType = "";

    public String deviceName;

    public String commandType;

    public String cmdError;

    public String cmdMsg;

    // 1 lead on, 0 off; also 0 when the event carried no Boolean.
    public int leadStatus;

    @TypeConverters(MapConverter.class)
    public Map<String, Object> extras;
}
