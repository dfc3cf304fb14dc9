/*
 * Names three app environments, each holding a fixed lowercase label that getLabel returns
 * unchanged.
 */
package com.velvinex.life.ui.models;

import org.jetbrains.annotations.NotNull;

public enum AppEnvironment {
    QA("qa"),
    STAGING("staging"),
    DEBUG("debug");

    @NotNull
    private final String label;

    private AppEnvironment(String type) {
        this.label = type;
    }

    @NotNull
    public final String getLabel() {
        return this.label;
    }
}
