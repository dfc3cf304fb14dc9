package com.brirotro.sdk.report;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.room.LogEvent;

/**
 * Writes device, subject and command events as rows of the log_event table (LogEvent), through
 * DatabaseManager.postLogDBEvent, whose gates decide whether the row is kept; DbLogGate uploads
 * the rows. The device may be null for events that belong to no device.
 */
public final class EventReporter {

    public static final String TYPE_COMMAND = "command";

    private EventReporter() {
    }

    /**
     * An event of the given type: a Boolean value is stored as the lead status (1 on, 0 off), any
     * other value as its text in cmdMsg.
     */
    public static void report(Device device, String eventType, Object value) {
        LogEvent event = newEvent(device, eventType);
        if (value instanceof Boolean) {
            event.leadStatus = (Boolean) value ? 1 : 0;
        } else if (value != null) {
            event.cmdMsg = String.valueOf(value);
        }
        DatabaseManager.postLogDBEvent(event);
    }

    /**
     * The outcome of a command: its error (null on success) and its result message.
     */
    public static void report(Device device, String commandType, String cmdError, String cmdMsg) {
        // Command outcomes always use the command event type, whatever the caller.
        LogEvent event = newEvent(device, TYPE_COMMAND);
        event.commandType = commandType;
        event.cmdError = cmdError;
        event.cmdMsg = cmdMsg;
        DatabaseManager.postLogDBEvent(event);
    }

    private static LogEvent newEvent(Device device, String eventType) {
        LogEvent event = new LogEvent();
        // Two events of one type in the same millisecond share the primary key (timestamp,
        // eventType) of log_event.
        event.timestamp = System.currentTimeMillis();
        event.eventType = eventType;
        // Without a device, deviceID and deviceName stay null.
        if (device != null) {
            event.deviceID = device.getId();
            event.deviceName = device.getName();
        }
        return event;
    }
}
