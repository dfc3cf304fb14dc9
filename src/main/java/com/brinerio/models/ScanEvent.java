/*
 * Pairs an event code with an untyped payload; the four constants list the codes, though eventId
 * accepts any int.
 */
package com.brinerio.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScanEvent {
    public static final int ON_START = 0;
    public static final int ON_DEVICEFOUND = 1;
    public static final int ON_STOP = 2;
    public static final int ON_ERROR = 3;

    @NotNull
    public static final Companion Companion = new Companion();
    private int eventId;
    /**
     * Typed as Object, so readers must cast it to whatever the event code implies, and it may be
     * null.
     */
    @Nullable
    private Object data;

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

    public ScanEvent(int eventId, @Nullable Object data) {
        super();
        this.eventId = eventId;
        this.data = data;
    }

    /**
     * Has only a private constructor and no members, so it adds no behaviour beyond the shared
     * Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}
