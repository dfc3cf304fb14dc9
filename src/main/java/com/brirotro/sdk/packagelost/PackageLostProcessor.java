/*
 * Watches a stream of samples for gaps between their time values. process stores each sample and
 * compares its time with the one before it. checkContinuity logs every gap of at least 1500 and,
 * when the event switch is on, posts a DisContinuousEvent on the event bus. lastSample is the only
 * state kept between calls, so samples must reach process in arrival order; the first sample is
 * only stored.
 */
package com.brirotro.sdk.packagelost;

import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.data.stream.packagelost.DisContinuousEvent;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.Objects;

public class PackageLostProcessor extends BaseInterceptor {

    /**
     * Previous sample seen by process; null until the first call, and replaced after every call
     * whether or not a gap was found.
     */
    public SampleData lastSample;
    public boolean flash;
    public PackageLostProcessor(Device device, boolean flash) {
        super(device, flash);
        this.flash = flash;
        tag = "PackageLostInterceptor";
    }

    @Override
    public SampleData process(SampleData curData) {
        if ( lastSample != null){
            checkContinuity(curData, lastSample);
        }
        lastSample = curData;
        return curData;
    }

    public final void reportDiscontinuity(long preTime, long time, String msg) {
        // Posting depends on the static DisContinuousEvent.sOpenEvent switch; checkContinuity logs
        // the gap either way.
        if (DisContinuousEvent.sOpenEvent) {
            EventBusHelper.getDefault().post(new DisContinuousEvent(device, flash, preTime, time, msg));
        }
    }

    public final void checkContinuity(SampleData curData, SampleData preData) {
        if (preData == null || curData == null) {
            logW(tag, "PackageLost: null input");
            return;
        }
        // The casts expect both time entries to be Long; any other boxed type throws
        // ClassCastException here.
        Long preTime = (Long) preData.getData(DataType.DataKey.time);
        Long curTime = (Long) curData.getData(DataType.DataKey.time);
        if ( preTime == null || curTime == null ){
            logW(tag, "PackageLost: empty time, preTime=" + Objects.toString(preTime) + ", curTime=" + Objects.toString(curTime));
            return;
        }
        // Gaps under 1500 time units count as continuous, e.g. times 1000 then 2200 (delta 1200)
        // return without logging.
        if (curTime - preTime < 1500) {
            return;
        }
        if (curTime - preTime < 500){
            String msg = "PackageLost: discontinuous(< 500): preTime = " + preTime + ", curTime = " + curTime + ", flash = " + flash;
            logW(tag, msg);
            reportDiscontinuity(preTime, curTime, msg);
        }else if (curTime - preTime >= 2500){
            String msg = "PackageLost: discontinuous(>= 2500): preTime = " + preTime + ", curTime = " + curTime + ", flash = " + flash;
            logW(tag, msg);
            reportDiscontinuity(preTime, curTime, msg);
        }else{
            String msg = "PackageLost: discontinuous(1500 <= delta < 2500): preTime = " + preTime + ", curTime = " + curTime + ", flash = " + flash;
            logW(tag, msg);
            reportDiscontinuity(preTime, curTime, msg);
        }
    }
}
