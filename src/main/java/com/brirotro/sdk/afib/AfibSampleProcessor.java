/*
 * Keeps only samples that carry a time, an activity flag and RR intervals, and passes each kept
 * sample to an EventHandler together with the device and listener given at construction.
 */
package com.brirotro.sdk.afib;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.data.stream.afib.EventHandler;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class AfibSampleProcessor extends BaseInterceptor {
    public EventHandler eventHandler;
    public DataReceiveListener listener;

    public AfibSampleProcessor(Device mDevice, DataReceiveListener mListener, boolean flash) {
        super(mDevice, flash);
        listener = mListener;
        this.eventHandler = new EventHandler(flash);
    }

    @Override
    public boolean accept(SampleData data) {
        // All three values are read before any check; a null time, a null activity flag or an rri
        // array that ListUtils.isEmpty reports as empty rejects the sample before the base class's
        // accept is asked.
        Long time = (Long) data.getData(DataType.DataKey.time);
        int[] rri = (int[]) data.getData(DataType.DataKey.rri);
        Boolean isActivity = (Boolean) data.getData(DataType.DataKey.activity);
        if (time == null) {
            return false;
        }
        if (isActivity == null) {
            return false;
        }
        if (ListUtils.isEmpty(rri)) {
            return false;
        }
        return super.accept(data);
    }

    @Override
    public SampleData process(SampleData data) {
        // The handler receives every accepted sample, and the sample is returned unchanged.
        eventHandler.addEventData(device, data, listener);
        return data;
    }
}
