/*
 * Pairs an int response code from 0 to 16 with an optional untyped payload; both can be replaced
 * through setters without any range check.
 */
package com.brinerio.events;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EcgResponseEvents {
    /**
     * This numbering is separate from EcgEvents: FW_CANCEL is 15 here but 18 there, so codes
     * cannot be passed between the two classes.
     */
    public static final int CONNECT = 0;
    public static final int DISCONNECT = 1;
    public static final int ERROR = 2;
    /**
     * Outcomes get their own codes, for example START_SAMPLING at 6, START_SAMPLING_COMPLETE at 7
     * and START_SAMPLING_ERROR at 8.
     */
    public static final int CHECK_PATCH_STATUS_COMPLETE = 3;
    public static final int CHECK_PATCH_STATUS_ERROR = 4;
    public static final int ERASE_FLASH = 5;
    public static final int START_SAMPLING = 6;
    public static final int START_SAMPLING_COMPLETE = 7;
    public static final int START_SAMPLING_ERROR = 8;
    public static final int GET_DEVICE_LIST_RESPONSE = 9;
    public static final int BATTERY = 10;
    public static final int FW_ON_START = 11;
    public static final int FW_ON_PROGRESS = 12;
    public static final int FW_COMPLETED = 13;
    public static final int FW_ERROR = 14;
    public static final int FW_CANCEL = 15;
    public static final int FW_UPTODATE = 16;

    @NotNull
    public static final Companion Companion = new Companion();

    private int eventId;
    private Object data;

    public EcgResponseEvents(int eventId, @Nullable Object data) {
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
