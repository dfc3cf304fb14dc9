/*
 * Drops sample packets whose timestamp is not more than 975 ms after the last accepted one. The
 * last accepted time for each device and mode is stored in the default VivaLINKMMKV under
 * distinctKey, with -1 meaning nothing is stored yet. Accepted packets update that value, and
 * rejected ones return null and leave it unchanged.
 */
package com.brirotro.sdk.filter2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.open.VivaLINKMMKV;

/**
 * 时间戳拦截器
 * 当前包时间戳大于前一包时间戳加975，那么说明是一包新数据
 * 丢弃那些时间戳不大于前一包时间戳加975的，即重复数据
 */
public class DedupTimestampFilter extends BaseInterceptor {

    //记录distinct key
    public String distinctKey;

    public static final int DEDUP_WINDOW_MS = 975;

    public DedupTimestampFilter(Device mDevice, DataReceiveListener mListener, boolean isRtm) {
        super(mDevice, isRtm);
        // Colons are removed from the device id and the isRtm flag is appended, so RTM and non-RTM
        // streams of one device keep separate last times.
        distinctKey = "distinct_key_" + mDevice.getId().replace(":", "") + isRtm;
    }

    @Override
    public SampleData process(SampleData sampleData) {
        long preTime = VivaLINKMMKV.defaultMMKV().getLong(distinctKey, -1);
        long time = sampleData.getTime();
        if (preTime >= 0) {
            // For example, if preTime is 1000, a time of 1975 is rejected, while 1976 is accepted
            // and becomes the new stored value.
            if (time <= preTime + DEDUP_WINDOW_MS) {
                LogUtils.w("an earlier timestamp: " + time + ", pre-cache time: " + preTime);
                return null;
            } else {
                VivaLINKMMKV.defaultMMKV().putLong(distinctKey, time);
                return sampleData;
            }
        }
        VivaLINKMMKV.defaultMMKV().putLong(distinctKey, time);
        return sampleData;
    }


}
