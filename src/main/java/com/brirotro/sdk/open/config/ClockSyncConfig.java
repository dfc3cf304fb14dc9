/*
 * Mutable clock-sync settings: a gap time that stays zero unless given, and a flag for syncing
 * once connected that starts true.
 */
package com.brirotro.sdk.open.config;

/**
 * Configuration of the clock sync: whether it runs once connected, and the gap time.
 */
public class ClockSyncConfig {

    public long gapTime;

    public boolean allowClockSyncOnceConnected = true;

    public ClockSyncConfig() {
    }

    /**
     * Each one-argument constructor sets just its own field; the other keeps its default.
     */
    public ClockSyncConfig(long gapTime) {
        this.gapTime = gapTime;
    }

    public ClockSyncConfig(boolean allowClockSyncOnceConnected) {
        this.allowClockSyncOnceConnected = allowClockSyncOnceConnected;
    }

    public long getGapTime() {
        return gapTime;
    }

    public void setGapTime(long gapTime) {
        this.gapTime = gapTime;
    }

    public boolean isAllowClockSyncOnceConnected() {
        return allowClockSyncOnceConnected;
    }

    public void setAllowClockSyncOnceConnected(boolean allowClockSyncOnceConnected) {
        this.allowClockSyncOnceConnected = allowClockSyncOnceConnected;
    }
}
