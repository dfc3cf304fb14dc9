/*
 * Lists five status states, each carrying a string value spelled the same as its constant name and
 * returned by getValue.
 */
package com.brinerio.models;

import org.jetbrains.annotations.NotNull;

public enum Status {
    ONGOING("ONGOING"),
    STARTED("STARTED"),
    SUCCESS("SUCCESS"),
    MANUAL("MANUAL"),
    COMPLETED("COMPLETED");

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    Status(String value) {
        this.value = value;
    }

}
