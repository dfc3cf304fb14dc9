package com.brirotro.sdk.common.utils.log;

/**
 * Log levels from the most to the least severe. A message is logged when its level's value is at
 * most the current level's value: NOTHING logs nothing, ALL logs everything.
 */
public enum LogLevel {
    NOTHING(0),
    ASSERT(1),
    ERROR(2),
    WARN(3),
    INFO(4),
    DEBUG(5),
    VERBOSE(6),
    INTERNAL(7),
    ALL(8);

    /**
     * Comparisons use this value, not ordinal(), so values must keep rising from NOTHING to ALL.
     */
    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
