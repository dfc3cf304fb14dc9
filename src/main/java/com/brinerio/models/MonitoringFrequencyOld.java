/*
 * Holds a duration and a periodicity, each as a nullable count plus a TimeUnits value, all set by
 * the constructor and changeable later through setters. Nothing ties a count to its unit, so
 * either may be null while the other is set, and no conversion between units happens here.
 */
package com.brinerio.models;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Serializable with only its four fields, which are boxed Integer or enum values, so the object
 * can go through Java serialization as it is.
 */
public final class MonitoringFrequencyOld implements Serializable {
    private @Nullable
    Integer duration;
    private @Nullable
    TimeUnits durationUnits;
    private @Nullable
    Integer periodicity;
    private @Nullable
    TimeUnits periodicityUnits;


    @Nullable
    public final Integer getDuration() {
        return this.duration;
    }

    public final void setDuration(@Nullable Integer duration) {
        this.duration = duration;
    }

    @Nullable
    public final TimeUnits getDurationUnits() {
        return this.durationUnits;
    }

    public final void setDurationUnits(@Nullable TimeUnits durationUnits) {
        this.durationUnits = durationUnits;
    }

    @Nullable
    public final Integer getPeriodicity() {
        return this.periodicity;
    }

    public final void setPeriodicity(@Nullable Integer periodicity) {
        this.periodicity = periodicity;
    }

    @Nullable
    public final TimeUnits getPeriodicityUnits() {
        return this.periodicityUnits;
    }

    public final void setPeriodicityUnits(@Nullable TimeUnits periodicityUnits) {
        this.periodicityUnits = periodicityUnits;
    }

    public MonitoringFrequencyOld(@Nullable Integer duration, @Nullable TimeUnits durationUnits, @Nullable Integer periodicity, @Nullable TimeUnits periodicityUnits) {
        super();
        this.duration = duration;
        this.durationUnits = durationUnits;
        this.periodicity = periodicity;
        this.periodicityUnits = periodicityUnits;
    }
}
