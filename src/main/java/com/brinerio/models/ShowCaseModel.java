/*
 * Holds three nullable Boolean triggers, all set by the constructor and each replaceable through
 * its own setter. Because they are boxed, each can be true, false or null, and callers that unbox
 * one into a boolean will get a NullPointerException when it is null.
 */
package com.brinerio.models;

import org.jetbrains.annotations.Nullable;

public final class ShowCaseModel  {
    private @Nullable
    Boolean triggerAtOnBoarding;
    private @Nullable
    Boolean triggerAtHalfTime;
    private @Nullable
    Boolean triggerBeforeComplete;


    @Nullable
    public final Boolean getTriggerAtOnBoarding() {
        return this.triggerAtOnBoarding;
    }

    public final void setTriggerAtOnBoarding(@Nullable Boolean triggerAtOnBoarding) {
        this.triggerAtOnBoarding = triggerAtOnBoarding;
    }

    @Nullable
    public final Boolean getTriggerAtHalfTime() {
        return this.triggerAtHalfTime;
    }

    public final void setTriggerAtHalfTime(@Nullable Boolean triggerAtHalfTime) {
        this.triggerAtHalfTime = triggerAtHalfTime;
    }

    @Nullable
    public final Boolean getTriggerBeforeComplete() {
        return this.triggerBeforeComplete;
    }

    public final void setTriggerBeforeComplete(@Nullable Boolean triggerBeforeComplete) {
        this.triggerBeforeComplete = triggerBeforeComplete;
    }

    /**
     * Takes the three values in field order; passing null leaves that trigger unset, since nothing
     * here supplies a default.
     */
    public ShowCaseModel(@Nullable Boolean triggerAtOnBoarding, @Nullable Boolean triggerAtHalfTime, @Nullable Boolean triggerBeforeComplete) {
        super();
        this.triggerAtOnBoarding = triggerAtOnBoarding;
        this.triggerAtHalfTime = triggerAtHalfTime;
        this.triggerBeforeComplete = triggerBeforeComplete;
    }
}
