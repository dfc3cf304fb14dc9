/*
 * Decides whether a time gap should be reported: gaps under 1500 are never reported, gaps of 2500
 * or more always are, and a gap in between is reported only if the previous in-between gap started
 * less than 31000 before the current time. lastDisContinuousTime carries that previous start from
 * call to call.
 */
package com.brirotro.sdk.packagelost;

import com.brirotro.sdk.common.utils.log.LogUtils;

public class PackageValidator {
    public Long lastDisContinuousTime = null;

    public boolean shouldReport(long currentTime, long preTime) {
        long delta = currentTime - preTime;
        if (delta < 1500) {
            return false;
        }
        if (delta < 500) {
            return true;
        }

        if (delta >= 2500) {
            return true;
        }

        // The first in-between gap only records its start and returns false. Example: a gap
        // 10000→12000 stores 10000; a later gap 30000→32000 gives 32000 − 10000 = 22000, which is
        // under 31000, so it returns true and stores 30000.
        if (lastDisContinuousTime == null) {
            lastDisContinuousTime = preTime;
            return false;
        }
        long disContiniousDelta = currentTime - lastDisContinuousTime;
        lastDisContinuousTime = preTime;
        if (disContiniousDelta < 31 * 1000) {
            LogUtils.w("PackageValidator: Two consecutive occurrences within 60s, preTime = " + preTime + ", curTime = " + currentTime + ", preDisContiniousTime = " + lastDisContinuousTime);
            return true;
        } else {
            return false;
        }
    }
}
