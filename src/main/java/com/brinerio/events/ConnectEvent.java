/*
 * Carries one connection-lifecycle event as an int code plus an optional payload. Both fields can
 * be replaced through setters, and nothing checks the code against the ON_ constants.
 */
package com.brinerio.events;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectEvent {
    /**
     * Codes run one after another from ON_RESUME at 0 to ON_ERROR at 14, so the next free code is
     * 15.
     */
    public static final int ON_RESUME = 0;
    public static final int ON_START_SCAN = 1;
    public static final int ON_STOP_SCAN = 2;
    public static final int ON_START = 3;
    public static final int ON_CONNECTING = 4;
    public static final int ON_CONNECTED = 5;
    public static final int ON_SERVICE_READY = 6;
    public static final int ON_ENABLE_NOTIFY = 7;
    public static final int ON_DEVICE_READY = 8;
    public static final int ON_TRY_RESCANNING = 9;
    public static final int ON_TRY_RECONNECT = 10;
    public static final int ON_RETRY_CONNECT = 11;
    public static final int ON_DISCONNECTING = 12;
    public static final int ON_DISCONNECTED = 13;
    public static final int ON_ERROR = 14;

    /**
     * Sole instance of an empty holder class with a private constructor; it adds no behaviour.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    private int eventId;
    /**
     * Payload of any type, possibly null; readers must cast it themselves, because nothing here
     * links a payload type to a code.
     */
    private Object data;

    public ConnectEvent(int eventId, @Nullable Object data) {
        this.eventId = eventId;
        this.data = data;
    }

    public final int getEventId() {
        return this.eventId;
    }

    public final void setEventId(int eventId) {
        this.eventId = eventId;
    }

    @Nullable
    public final Object getData() {
        return this.data;
    }

    public final void setData(@Nullable Object data) {
        this.data = data;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
