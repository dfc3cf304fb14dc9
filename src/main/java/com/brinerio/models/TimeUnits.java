/*
 * Four time units, ordered from smallest to largest, with no values attached.
 */
package com.brinerio.models;

public enum TimeUnits {
    MILLISECONDS,
    SECONDS,
    MINUTES,
    HOURS;
}
