/*
 * Pairs an int command code, one of the constants 0 to 18, with an optional untyped payload. Both
 * stay mutable through setters, and no value is range-checked.
 */
package com.brinerio.events;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EcgEvents {
    /**
     * Codes are consecutive from CONNECT at 0 to FW_CANCEL at 18. The same numbers mean other
     * things in EcgResponseEvents and ConnectEvent, so a code is only meaningful together with the
     * class carrying it.
     */
    public static final int CONNECT = 0;
    public static final int DISCONNECT = 1;
    public static final int ERROR = 2;
    public static final int CHECK_PATCH_STATUS = 3;
    public static final int ERASE_FLASH = 4;
    public static final int START_SAMPLING = 5;
    public static final int GET_DEVICE_LIST = 6;
    public static final int STOP_SAMPLING = 7;
    public static final int START_SCAN = 8;
    public static final int STOP_SCAN = 9;
    public static final int CONNECT_LAST_DEVICE = 10;
    public static final int DISCONNECT_ALL = 11;
    public static final int REGISTER_RECEIVER = 12;
    public static final int INIT_BASELINE_REMOVER = 13;
    public static final int OPEN_FLASH_DATA = 14;
    public static final int DESTROY = 15;
    public static final int GET_FLASH_COUNT = 16;
    public static final int FW_START = 17;
    public static final int FW_CANCEL = 18;

    /**
     * Sole instance of an empty holder class with a private constructor.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    private int eventId;
    /**
     * Nullable payload of any type, cast by whoever reads it.
     */
    private Object data;

    public EcgEvents(int eventId, @Nullable Object data) {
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
