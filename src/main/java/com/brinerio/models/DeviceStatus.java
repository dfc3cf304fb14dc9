/*
 * Lists four statuses, each tied to an identical string from getValue; there is no lookup from a
 * string back to a constant.
 */
package com.brinerio.models;

import org.jetbrains.annotations.NotNull;

public enum DeviceStatus {
    ONGOING("ONGOING"),
    STARTED("STARTED"),
    SUCCESS("SUCCESS"),
    COMPLETED("COMPLETED");

    @NotNull
    private final  String value;

    DeviceStatus(String value) {
        this.value = value;
    }

    @NotNull
    public final  String getValue(){
        return value;
    }
}
