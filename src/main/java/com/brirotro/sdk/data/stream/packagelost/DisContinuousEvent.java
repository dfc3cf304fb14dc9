package com.brirotro.sdk.data.stream.packagelost;

import com.brirotro.sdk.model.Device;

/**
 * Posted when two samples of a stream are 1500 ms or more apart; sOpenEvent switches posting.
 */
public class DisContinuousEvent {

    /**
     * volatile, so a switch set on one thread is seen by the thread that posts events.
     */
    public static volatile boolean sOpenEvent = true;

    public final Device device;
    public final boolean flash;
    /**
     * preTime and time are the two samples' times. By the rule above, time - preTime is at least
     * 1500.
     */
    public final long preTime;
    public final long time;
    public final String msg;

    public DisContinuousEvent(Device device, boolean flash, long preTime, long time, String msg) {
        this.device = device;
        this.flash = flash;
        this.preTime = preTime;
        this.time = time;
        this.msg = msg;
    }
}
