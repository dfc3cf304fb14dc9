/*
 * Names four layout levels, each carrying a string value identical to its constant name, which
 * getValue returns.
 */
package com.brinerio.models;

import org.jetbrains.annotations.NotNull;

public enum LayoutName {
    FLOOR("FLOOR"),
    WARD("WARD"),
    DEPARTMENT("DEPARTMENT"),
    BEDNO("BEDNO");

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    LayoutName(String value) {
        this.value = value;
    }

}
