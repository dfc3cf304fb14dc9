/*
 * Checks ECG samples, converts raw values to millivolts and, when smoothing is on, adds a smoothed
 * copy from BrirotroLibrary.filterEcg. accept must pass before process runs, because process reads
 * the fields that accept checked and filled. The only state kept between samples is the time of
 * the last smoothed sample, and it decides when the filter restarts.
 */
package com.brirotro.sdk.ecg;

import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

/**
 * Description : ECG过滤
 */
public class SmoothEcgProcessor extends BaseInterceptor {

    public long x;// 上一条数据的时间

    public boolean y; // 平滑数据开关

    public SmoothEcgProcessor(Device device, boolean enableFlush, boolean flushData) {
        super(device, enableFlush);
        y = flushData;
    }

    @Override
    public boolean accept(SampleData data) {
        Long time = data.getData(DataType.DataKey.time);
        Integer magnification = data.getData(DataType.DataKey.magnification);
        int ecgData[] = (int[]) data.getData(DataType.DataKey.ecg);
        if (time == null || time <= 0 || ecgData == null || ecgData.length <= 0) {
            return false;
        }
        if (magnification == null || magnification <= 0) {
            // A missing or non-positive magnification is replaced with 3776, so the division in
            // process always has a positive divisor.
            data.putData(DataType.DataKey.magnification, 3776);
        }
        return super.accept(data);
    }

    @Override
    public SampleData process(SampleData data) {
        long time = data.getData(DataType.DataKey.time);
        int magnification = data.getData(DataType.DataKey.magnification);
        int[] ecgData = data.getData(DataType.DataKey.ecg);
        float[] ecgDataInMillivolt = new float[ecgData.length];
        // Each raw value is divided by the magnification, so a raw value of 3776 with the default
        // gives 1.0.
        for (int i = 0; i < ecgData.length; i++) {
            ecgDataInMillivolt[i] = (ecgData[i]) / (magnification * 1.0f);
        }
        data.putData(DataType.DataKey.ecgInMillivolt, ecgDataInMillivolt);

        if (y) {
            // The filter restarts on the first sample and when the gap since the previous sample
            // is over 500 and under 2000. A gap of 800 resets it, while a gap of 100 or 3000
            // continues it.
            boolean needReset = (x > 0) ? ((time - x) > 500 && (time - x) < 2000) : true;
            x = time;
            float[] data1 = BrirotroLibrary.filterEcg(ecgDataInMillivolt, needReset);
            data.putData(DataType.DataKey.smoothEcgInMillivolt, data1);
        }

        return data;
    }

}
